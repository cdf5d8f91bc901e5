/*
 * Base activity exposing a public Context slot and a fixed Italian success message for subclasses
 * to use.
 */
package com.oblavan.components;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class C_Base_Activity extends Activity {
	public Context context;
	public String onSuccessMessage = "Operazione effettuata con successo";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onPostExecute(Object result) {
	}
}
