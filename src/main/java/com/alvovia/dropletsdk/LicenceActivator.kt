/*
 * Decides whether the SDK is activated and caches the result on the device. verifyActivation first
 * reads a signature and the time it was saved from SecurePreferences, which is opened with the
 * Base64 certificate of a keystore RSA pair as its password. If that signature is under thirty
 * days old and verifies against the embedded public key, activation happens at once. Otherwise a
 * Volley GET fetches a signature for the configured licence key, and ActivationCallback verifies
 * it, sets the state and stores it. The activation state also switches the Firebase database
 * online or offline.
 */
package com.alvovia.dropletsdk

import android.annotation.TargetApi
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log

import com.securepreferences.SecurePreferences

import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.alvovia.dropletsdk.Model.ActivationData
import com.google.firebase.database.FirebaseDatabase

import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.security.spec.RSAKeyGenParameterSpec
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

import javax.security.auth.x500.X500Principal

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError

internal object LicenceActivator {

    // PREFS
    private var prefsName = "com.thedropletapp.DropletSDK.SecPref"
    private val legacyTag = "NOITATELPORDVITCA"
    /**
     * Changing the alias points getCertificateEncoded at a new key pair, so values saved under the
     * old certificate no longer open with the same password.
     */
    private var keyAlias = legacyTag
    private var signatureExpiryKey = "SigExpiryDate"
    private var signatureKey = "Signature"
    private val keyAlgorithm = "RSA"
    private var keyStoreProvider = "AndroidKeyStore"
    private val activationDataName = "ActivationData"

    // ACTIVATION
    var isActivated: Boolean = false
        private set

    fun verifyActivation() {
        try {
            val user = readActivationData()

            if (user == null || isExpired(user)) {
                clearStoredActivation()
                validateOnline()
            } else if (verifySignature(user.signature)) {
                setActivated(true)
            } else {
                validateOnline()
            }
        } catch (e: Exception) {
            // Keystore, preference or decoding failures are not reported; they only lead to the
            // online check.
            validateOnline()
        }
    }

    private fun validateOnline() {
        // The call is asynchronous: isActivated changes later, in the Volley callback, not before
        // verifyActivation returns.
        this.fetchActivationStatus(ActivationCallback)

    }

    @Throws(Exception::class)
    private fun readActivationData(): ActivationData? {
        // The encoded keystore certificate is passed with prefsName to SecurePreferences. With no key entry,
        // nothing is read.
        val enc = getCertificateEncoded() ?: return null
        val sp = SecurePreferences(DropletBaseApp.getAppContext(), enc, prefsName)
        val sig = sp.getString(signatureKey, null)
        // With no stored signature, sig!! below throws, and the catch turns that into null, the
        // same result as a missing key entry.
        val sigExpTime = sp.getLong(signatureExpiryKey, 0)
        return try {
            ActivationData(sig!!, Date(sigExpTime))
        } catch (ignored: Exception) {
            null
        }
    }

    private fun clearStoredActivation() {
        // Does nothing when no keystore entry can be obtained.
        val enc = getCertificateEncoded() ?: return

        val sp = SecurePreferences(DropletBaseApp.getAppContext(), enc, prefsName)
        val editor = sp.edit()
        editor.remove(signatureKey)
        editor.remove(signatureExpiryKey)
        editor.apply()
    }

    @Throws(Exception::class)
    private fun loadPublicKey(): PublicKey {
        val key64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApQcw7nBXGS+e2dN2jPBYHtZ6mgQhQUK9bp25qPcRkoEXSQElGI7ZiFokYZ4x3yx5IdC/QZ1QZ/H2p5YFcTvntD4dafaJT0mZP3Ps0I5aeRlG8iOfDesxE4g0U5PmBzeUUSZYDj+ZQb9eaB71Exs/yd1dvVO30qA5stK9tx8NJHEERMlP78HeQF+mGF9P+xDzsWDsnElwKMEfL682PyDDu5C0b75VN7NPBbK3jKhIcC9pLn1aWRiy7r7iu3dgQvR2NmQO2PKk2hRHmaBexNt6taYBwWa2/i53mBwQnYvc/AvIpNmh5J9skNhUFUvSqrPPa36fDVwd0QjEuKrKoylyJQIDAQAB"

        // Flag 0 is Base64.DEFAULT; the bytes are parsed as an X.509-encoded RSA public key.
        val decode = Base64.decode(key64, 0)
        val keySpec = X509EncodedKeySpec(decode)
        val keyFactory = KeyFactory.getInstance("RSA")
        return keyFactory.generatePublic(keySpec)
    }

    @Throws(Exception::class)
    private fun ensureKeyPair() {
        val keyStore = KeyStore.getInstance(keyStoreProvider)
        // Loading with null is how the Android keystore is opened. An existing alias is reused, so
        // the pair is generated only once.
        keyStore.load(null)
        if (!keyStore.containsAlias(keyAlias)) {
            // API 23 and newer use KeyGenParameterSpec; older versions use KeyPairGeneratorSpec.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                generateSecureKeyPair()
            } else {
                generateLegacyKeyPair()
            }
        }
    }

    private fun generateLegacyKeyPair() {
        val originalLocale = Locale.getDefault()
        // The default locale and the resource configuration are switched to English while the pair
        // is generated, then set back to the saved locale.
        applyLocale(Locale.ENGLISH)

        val start = GregorianCalendar()
        val end = GregorianCalendar()
        // The self-signed certificate is valid from now for 25 years.
        end.add(Calendar.YEAR, 25)

        val spec = KeyPairGeneratorSpec.Builder(DropletBaseApp.getAppContext())
                .setAlias(keyAlias)
                .setSubject(X500Principal("CN=$keyAlias"))
                .setSerialNumber(BigInteger.valueOf(Math.abs(keyAlias.hashCode().toLong())))
                .setStartDate(start.time)
                .setEndDate(end.time)
                .build()

        val generator = KeyPairGenerator.getInstance(keyAlgorithm, keyStoreProvider)
        generator.initialize(spec)
        generator.genKeyPair()
        applyLocale(originalLocale)
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Throws(Exception::class)
    private fun generateSecureKeyPair() {
        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, keyStoreProvider)
        // 1024-bit RSA with public exponent F4 (65537) and PKCS#1 padding, usable without user
        // authentication.
        generator.initialize(KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setAlgorithmParameterSpec(RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4))
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setDigests(KeyProperties.DIGEST_SHA256,
                        KeyProperties.DIGEST_SHA384,
                        KeyProperties.DIGEST_SHA512)
                .setUserAuthenticationRequired(false)
                .build())
        // The returned pair is not kept; later code reads it back from the keystore by alias.
        generator.generateKeyPair()
    }

    @Throws(Exception::class)
    private fun getPrivateKeyEntry(): KeyStore.PrivateKeyEntry? {
        ensureKeyPair()
        val keyStore = KeyStore.getInstance(keyStoreProvider)
        keyStore.load(null)
        val entry = keyStore.getEntry(keyAlias, null)

        // Any entry that is not a private-key entry yields null.
        return if (entry !is KeyStore.PrivateKeyEntry) {
            null
        } else entry

    }

    @Throws(Exception::class)
    private fun getCertificateEncoded(): String? {
        val entry = getPrivateKeyEntry()
        return if (entry == null) {
            null
        } else Base64.encodeToString((entry.certificate ?: return null).encoded, Base64.NO_WRAP)

    }

    private fun isExpired(user: ActivationData): Boolean {
        // Thirty days is 2,592,000,000 ms, which is more than Int can hold, hence the 30L. Exactly
        // thirty days still counts as not expired because the comparison is strict.
        return Date().time - user.dateActivated.time > 30L * 24 * 60 * 60 * 1000
    }

    // STATE
    private fun setActivated(value: Boolean) {
        // FirebaseDatabase's default instance follows the licence state, so database traffic stops
        // while the SDK is not activated.
        isActivated = value
        if (!value)
            FirebaseDatabase.getInstance().goOffline()
        else
            FirebaseDatabase.getInstance().goOnline()
    }


    @Throws(Exception::class)
    private fun storeSignature(signature: String) {
        val enc = getCertificateEncoded() ?: return

        val sp = SecurePreferences(DropletBaseApp.getAppContext(), enc, prefsName)
        val editor = sp.edit()
        // The save time, not an expiry, goes under signatureExpiryKey; isExpired counts thirty
        // days from it.
        editor.putLong(signatureExpiryKey, Date().time)
        editor.putString(signatureKey, signature)
        editor.apply()
    }

    @Throws(Exception::class)
    private fun verifySignature(signature: String): Boolean {
        // A valid signature must be SHA1withRSA over the UTF-8 package name, so a signature issued
        // for one package fails in any other.
        val sign = Signature.getInstance("SHA1withRSA")

        val key = loadPublicKey()
        val packageName = DropletBaseApp.getAppContext().packageName

        val sig = Base64.decode(signature, 0)
        sign.initVerify(key)
        sign.update(packageName.toByteArray(Charsets.UTF_8))
        if (sign.verify(sig)) return true
        Log.d("DropletSDK", "ACTIVATION FAILED")
        Log.d("DropletSDK", "PLEASE CHECK YOUR LICENCE KEY")
        return false
    }

    private fun fetchActivationStatus(callback: (String?) -> Unit) {
        // The key is inserted as is; with no key configured, the path contains the text null.
        val url = "https://activation.example/licences/android/${Configuration.licenceKey}.json"

        // Each check creates a new request queue.
        Volley.newRequestQueue(DropletBaseApp.getAppContext()).add(
                StringRequest(Request.Method.GET,
                        url,
                        ResponseHandler(callback),
                        ErrorHandler(callback))
        )
    }


    // HELPERS
    private fun applyLocale(locale: Locale) {
        // Changes both the JVM default and the app's resource configuration.
        Locale.setDefault(locale)
        val res = DropletBaseApp.getAppContext().resources
        val conf = res.configuration
        conf.locale = locale
        res.updateConfiguration(conf, res.displayMetrics)
    }

    // CALLBACKS

    private class ErrorHandler(val callback: (String?) -> (Unit)) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            // Any network or HTTP error reaches ActivationCallback as null, which it only logs.
            callback.invoke(null)
        }
    }

    private class ResponseHandler(val callback: (String?) -> (Unit)) : Response.Listener<String?> {
        override fun onResponse(response: String?) {
            callback.invoke(response)
        }
    }

    /**
     * A single callback shared by every online check: null leaves the state untouched, and
     * anything else is verified and, if valid, cached for thirty days.
     */
    private object ActivationCallback : (String?) -> Unit {
        override fun invoke(response: String?) {
            handleLicenceResponse(response)
        }

        private fun handleLicenceResponse(response: String?) {
            if (response == null) {
                Log.d("DropletSDK", "ACTIVATION FAILED: PLEASE CHECK LICENCE KEY!")
                return
            }
            // A response that fails verification sets isActivated to false and takes Firebase
            // offline.
            setActivated(verifySignature(response))

            if (isActivated)
                storeSignature(response)
        }
    }

}
