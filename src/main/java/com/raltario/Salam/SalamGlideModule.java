/*
 * Registers, at Glide start-up, a loader that turns StorageReference models into InputStreams, so
 * GlideApp.load can take a StorageReference directly.
 */
package com.raltario.Salam;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

/**
 * Makes Glide's annotation processor generate GlideApp, which the screens load images through. The
 * images are StorageReferences, which Glide reads through FirebaseImageLoader.
 */
@GlideModule
public final class SalamGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append puts this loader after any Glide already has for the same model and data types;
        // without it, loading a StorageReference finds no ModelLoader and the request fails.
        registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory());
    }
}
