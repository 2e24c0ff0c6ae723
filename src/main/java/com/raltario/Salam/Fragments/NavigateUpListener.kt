package com.raltario.Salam.Fragments

import android.view.View

internal class NavigateUpListener(private val view: View) : View.OnClickListener {
  override fun onClick(v: View?) {
    b.a.v.a(view).g()
  }
}
