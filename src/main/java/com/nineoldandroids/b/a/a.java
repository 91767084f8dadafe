/*
 * Holds transform values for one view (translation, rotation, scale and alpha) and draws them
 * through a zero-duration Animation attached to that view. The static flag a is true below SDK 11.
 * Callers get the instance for a view from a(View), which caches it in a weak map. Each transform
 * setter records the view's current on-screen bounds into p with k(), stores the new value, and
 * then l() measures the new bounds and invalidates the union in the parent. On each draw,
 * applyTransformation rebuilds the matrix from the stored values and applies the alpha.
 */
package com.nineoldandroids.b.a;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class a extends Animation {
   /**
    * Build.VERSION.SDK is a string, so it is parsed here; the flag is true for API levels up to
    * 10.
    */
   public static final boolean a = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;
   /**
    * The weak keys let a view be collected; the proxy holds its view only through a WeakReference,
    * so the value does not keep its key alive.
    */
   private static final WeakHashMap<View, a> b = new WeakHashMap();
   /**
    * When false, a(Matrix, View) pivots about the view's centre instead of g and h.
    */
   private boolean e;
   private float g;
   private float h;
   private float i;
   private float j;
   private float k;
   private float n;
   private float o;
   private final Camera d = new Camera();
   /**
    * Alpha and both scales default to 1, so an untouched proxy yields full opacity and an identity
    * matrix.
    */
   private float f = 1.0F;
   private float l = 1.0F;
   private float m = 1.0F;
   /**
    * p holds the bounds captured before a change and q the bounds after it; r is a scratch matrix
    * reused on every bounds calculation.
    */
   private final RectF p = new RectF();
   private final RectF q = new RectF();
   private final Matrix r = new Matrix();
   private final WeakReference<View> c;

   private a(View view) {
      // Zero duration with fill-after keeps the transformation in force after the animation ends,
      // so the stored values apply on every draw.
      this.setDuration(0L);
      this.setFillAfter(true);
      view.setAnimation(this);
      this.c = new WeakReference(view);
   }

   public static a a(View view) {
      a proxy = (a)b.get(view);
      // A new proxy is made when none is cached or when the view's animation has been replaced,
      // because only the attached animation's transformation is applied.
      if(proxy == null || proxy != view.getAnimation()) {
         proxy = new a(view);
         b.put(view, proxy);
      }

      return proxy;
   }

   public float a() {
      return this.f;
   }

   public float b() {
      return this.k;
   }

   public float c() {
      return this.i;
   }

   public float d() {
      return this.j;
   }

   public float e() {
      return this.l;
   }

   public float f() {
      return this.m;
   }

   public float g() {
      return this.n;
   }

   public float h() {
      return this.o;
   }

   public float i() {
      View view = (View)this.c.get();
      // The x position in parent coordinates is the left edge plus translation x; the result is 0
      // once the view is collected.
      return view == null ? 0.0F : (float)view.getLeft() + this.n;
   }

   public float j() {
      View view = (View)this.c.get();
      return view == null ? 0.0F : (float)view.getTop() + this.o;
   }

   public void a(float value) {
      // Alpha does not move the bounds, so only the view itself is invalidated, not an area of the
      // parent.
      if(this.f != value) {
         this.f = value;
         View view = (View)this.c.get();
         if(view != null) {
            view.invalidate();
         }
      }

   }

   /**
    * Every transform setter follows one pattern: skip equal values, capture the old bounds, store
    * the value, then invalidate the old and new bounds. b sets rotationZ, c rotationX, d
    * rotationY, e scaleX, f scaleY, g translation x and h translation y.
    */
   public void b(float value) {
      if(this.k != value) {
         this.k();
         this.k = value;
         this.l();
      }

   }

   public void c(float value) {
      if(this.i != value) {
         this.k();
         this.i = value;
         this.l();
      }

   }

   public void d(float value) {
      if(this.j != value) {
         this.k();
         this.j = value;
         this.l();
      }

   }

   public void e(float value) {
      if(this.l != value) {
         this.k();
         this.l = value;
         this.l();
      }

   }

   public void f(float value) {
      if(this.m != value) {
         this.k();
         this.m = value;
         this.l();
      }

   }

   public void g(float value) {
      if(this.n != value) {
         this.k();
         this.n = value;
         this.l();
      }

   }

   public void h(float value) {
      if(this.o != value) {
         this.k();
         this.o = value;
         this.l();
      }

   }

   /**
    * Converts an absolute x into a translation. With left 50 and value 80, g receives 30, and i()
    * then returns 80.
    */
   public void i(float value) {
      View view = (View)this.c.get();
      if(view != null) {
         this.g(value - (float)view.getLeft());
      }

   }

   public void j(float value) {
      View view = (View)this.c.get();
      if(view != null) {
         this.h(value - (float)view.getTop());
      }

   }

   // Remembers the area covered before a transform change
   private void k() {
      View view = (View)this.c.get();
      if(view != null) {
         this.a(this.p, view);
      }

   }

   /**
    * Finds the area the transformed view covers in parent coordinates by mapping the 0..width,
    * 0..height box through the matrix and then offsetting it by left and top.
    */
   private void a(RectF rect, View view) {
      rect.set(0.0F, 0.0F, (float)view.getWidth(), (float)view.getHeight());
      Matrix matrix = this.r;
      // The reset is required because a(Matrix, View) only concatenates onto whatever the matrix
      // already holds.
      matrix.reset();
      this.a(matrix, view);
      this.r.mapRect(rect);
      rect.offset((float)view.getLeft(), (float)view.getTop());
      // The swaps keep left ≤ right and top ≤ bottom, which the union and the rounding in l() rely
      // on.
      if(rect.right < rect.left) {
         float right = rect.right;
         rect.right = rect.left;
         rect.left = right;
      }

      if(rect.bottom < rect.top) {
         float top = rect.top;
         rect.top = rect.bottom;
         rect.bottom = top;
      }

   }

   /**
    * Builds, in order, rotation about the pivot, scale about the pivot, and then translation.
    */
   private void a(Matrix matrix, View view) {
      float width = (float)view.getWidth();
      float height = (float)view.getHeight();
      boolean pivotSet = this.e;
      float pivotX;
      if(pivotSet) {
         pivotX = this.g;
      } else {
         pivotX = width / 2.0F;
      }

      float pivotY;
      if(pivotSet) {
         pivotY = this.h;
      } else {
         pivotY = height / 2.0F;
      }

      float rotationX = this.i;
      float rotationY = this.j;
      float rotationZ = this.k;
      // Camera rotates about the origin, so its matrix is wrapped in translations to rotate around
      // the pivot. Save and restore stop the shared Camera's rotations from accumulating across
      // calls.
      if(rotationX != 0.0F || rotationY != 0.0F || rotationZ != 0.0F) {
         Camera camera = this.d;
         camera.save();
         camera.rotateX(rotationX);
         camera.rotateY(rotationY);
         camera.rotateZ(-rotationZ);
         camera.getMatrix(matrix);
         camera.restore();
         matrix.preTranslate(-pivotX, -pivotY);
         matrix.postTranslate(pivotX, pivotY);
      }

      float scaleX = this.l;
      float scaleY = this.m;
      // postScale scales about the origin. The translation that follows equals -pivotX*(scaleX-1),
      // which puts the pivot back. For example, with width 100, pivot 50 and scaleX 2, scaling
      // moves the pivot to 100 and the offset -(0.5)*(100) returns it to 50.
      if(scaleX != 1.0F || scaleY != 1.0F) {
         matrix.postScale(scaleX, scaleY);
         matrix.postTranslate(-(pivotX / width) * (scaleX * width - width), -(pivotY / height) * (scaleY * height - height));
      }

      // Translation is applied last, so it is neither scaled nor rotated.
      matrix.postTranslate(this.n, this.o);
   }

   // Invalidates the union of the old and new covered areas in the parent
   private void l() {
      View view = (View)this.c.get();
      if(view != null && view.getParent() != null) {
         RectF bounds = this.q;
         this.a(bounds, view);
         // The union with p repaints both the vacated pixels and the newly covered ones. Floor and
         // ceil widen fractional edges outward, so 10.4..20.6 becomes 10..21.
         bounds.union(this.p);
         ((View)view.getParent()).invalidate((int)Math.floor((double)bounds.left), (int)Math.floor((double)bounds.top), (int)Math.ceil((double)bounds.right), (int)Math.ceil((double)bounds.bottom));
      }

   }

   /**
    * interpolatedTime is ignored. The matrix and alpha are rebuilt from the current fields on each
    * call, which is how setter changes appear after an invalidate.
    */
   @Override
   protected void applyTransformation(float interpolatedTime, Transformation transformation) {
      View view = (View)this.c.get();
      if(view != null) {
         transformation.setAlpha(this.f);
         this.a(transformation.getMatrix(), view);
      }

   }
}
