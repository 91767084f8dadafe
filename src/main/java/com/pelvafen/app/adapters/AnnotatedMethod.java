/*
 * Holds an annotation together with a reflected Method as one package-private pair.
 */
package com.pelvafen.app.adapters;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

class AnnotatedMethod  {
	Annotation annotation;
	Method method;
	
	AnnotatedMethod(Annotation annotation, Method method) {
		this.annotation = annotation;
		this.method = method;
	}
}
