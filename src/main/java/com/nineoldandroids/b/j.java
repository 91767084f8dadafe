/*
 * Listener that i registers on each animator it starts. Callbacks b, c and d pass straight to i's
 * listener j when it is set, a(a) also retires the animator, and update callbacks apply each
 * queued change to the proxy.
 */
package com.nineoldandroids.b;

import android.view.View;

import com.nineoldandroids.a.a;
import com.nineoldandroids.a.p;
import com.nineoldandroids.a.r;

import java.util.ArrayList;

class j implements com.nineoldandroids.a.b, r {
   final i a;

   j(i owner) {
      this.a = owner;
   }

   @Override
   public void b(a animation) {
      if(this.a.j != null) {
         this.a.j.b(animation);
      }

   }

   @Override
   public void c(a animation) {
      if(this.a.j != null) {
         this.a.j.c(animation);
      }

   }

   @Override
   public void d(a animation) {
      if(this.a.j != null) {
         this.a.j.d(animation);
      }

   }

   @Override
   public void a(a animation) {
      if(this.a.j != null) {
         this.a.j.a(animation);
      }

      // Removes the finished animator from m. Once none remain, the client listener is cleared, so
      // it covers only the animations started while it was set.
      this.a.m.remove(animation);
      if(this.a.m.isEmpty()) {
         this.a.j = null;
      }

   }

   @Override
   public void a(p animator) {
      float fraction = animator.g();
      l info = (l)this.a.m.get(animator);
      // 511 covers codes 1 to 256, so any non-alpha property triggers an invalidate here; for
      // example, 513 & 511 = 1.
      if((info.a & 511) != 0) {
         View view = (View)this.a.c.get();
         if(view != null) {
            view.invalidate();
         }
      }

      ArrayList<k> changes = info.b;
      if(changes != null) {
         int count = changes.size();

         for(int index = 0; index < count; ++index) {
            k change = changes.get(index);
            // The value is linear in the animator's fraction: start b plus delta c times the
            // fraction.
            float value = change.b + change.c * fraction;
            this.a.b(change.a, value);
         }
      }

      View view = (View)this.a.c.get();
      if(view != null) {
         view.invalidate();
      }

   }
}
