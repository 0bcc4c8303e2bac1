package com.nornelio.karaokesing;

import android.content.Context;

// StartActivity creates one at start; nothing in the app calls on it yet.
public class SFun {

	public SFun(Context ctx) {
	}
}
