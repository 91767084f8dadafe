/*
 * Binds a View to its AnnotatedMethod as a simple pair.
 */
package com.pelvafen.app.adapters;

import android.view.View;

class AnnotatedView {
	View view;
	AnnotatedMethod method;
	
	AnnotatedView(View view, AnnotatedMethod method) {
		this.view = view;
		this.method = method;
	} 
}
