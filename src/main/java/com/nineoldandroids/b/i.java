/*
 * Queues property changes for a view and runs each frame's batch on one animator, writing
 * interpolated values into the view's a proxy. A call with a target value records a change that
 * starts from the current value. It then re-posts runnable l, so calls made within the same frame
 * share one start. a() takes a snapshot of the queue, builds an animator, and registers it in m
 * with the OR of its property codes. It then wires k (a j) as its listener and starts it. j reads
 * m on each update and removes the entry at the end.
 */
package com.nineoldandroids.b;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.a.a;
import com.nineoldandroids.a.p;
import com.nineoldandroids.a.r;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class i extends c {
   /**
    * d holds the duration and is applied only when a(long) has set e.
    */
   private long d;
   private boolean e = false;
   /**
    * Applied to the animator only when i is true.
    */
   private Interpolator h;
   private boolean i = false;
   /**
    * The client listener. j forwards callbacks to it and clears it once m is empty.
    */
   com.nineoldandroids.a.b j = null;
   private j k = new j(this);
   /**
    * Changes queued but not yet handed to an animator.
    */
   ArrayList<k> a_4 = new ArrayList();
   // Starts the queued property changes on the next frame of the view
   private Runnable l = new Runnable() {
      @Override
      public void run() {
         i.this.a();
      }
   };
   /**
    * Maps each running animator to its combined property mask and change list; j looks up the
    * entry on every update.
    */
   HashMap<a, l> m = new HashMap();
   final WeakReference<View> c;
   /**
    * f is passed to animator.c only when g is true.
    */
   private long f = 0L;
   private boolean g = false;
   private final com.nineoldandroids.b.a.a b;

   i(View view) {
      this.c = new WeakReference(view);
      this.b = com.nineoldandroids.b.a.a.a(view);
   }

   @Override
   public c a(long duration) {
      if(duration < 0L) {
         throw new IllegalArgumentException("Animators cannot have negative duration: " + duration);
      } else {
         this.e = true;
         this.d = duration;
         return this;
      }
   }

   @Override
   public c a(com.nineoldandroids.a.b listener) {
      this.j = listener;
      return this;
   }

   @Override
   public c a(float value) {
      // Code 1 goes to the proxy's translation-x setter g and 512 to the alpha setter a. The codes
      // are distinct bits, so they can be OR-ed into one mask.
      this.a(1, value);
      return this;
   }

   @Override
   public c b(float value) {
      this.a(512, value);
      return this;
   }

   final void a() {
      p animator = p.a(new float[]{1.0F});
      // Copying and then clearing means changes queued while this batch starts go into a later
      // batch.
      ArrayList changes = (ArrayList)this.a_4.clone();
      this.a_4.clear();
      int count = changes.size();
      int mask = 0;

      // For example, changes for codes 1 and 512 give mask 513.
      for(int index = 0; index < count; ++index) {
         mask |= ((k)changes.get(index)).a;
      }

      // The animator is registered before it starts, so the first update callback finds its entry
      // in m.
      this.m.put(animator, new l(mask, changes));
      animator.a((r)this.k);
      animator.a((com.nineoldandroids.a.b)this.k);
      if(this.g) {
         animator.c(this.f);
      }

      if(this.e) {
         animator.a(this.d);
      }

      if(this.i) {
         animator.a(this.h);
      }

      animator.a();
   }

   /**
    * Maps each code to a proxy setter: 1 and 2 are translation, 4 and 8 are scale, 16, 32 and 64
    * are rotation Z, X and Y, 128 and 256 are absolute x and y, and 512 is alpha. Any other code
    * does nothing.
    */
   final void b(int property, float value) {
      switch(property) {
      case 1:
         this.b.g(value);
         break;
      case 2:
         this.b.h(value);
         break;
      case 4:
         this.b.e(value);
         break;
      case 8:
         this.b.f(value);
         break;
      case 16:
         this.b.b(value);
         break;
      case 32:
         this.b.c(value);
         break;
      case 64:
         this.b.d(value);
         break;
      case 128:
         this.b.i(value);
         break;
      case 256:
         this.b.j(value);
         break;
      case 512:
         this.b.a(value);
      }

   }

   /**
    * Uses the same mapping as b(int, float) but reads the current value; an unknown code gives 0.
    */
   private float a(int property) {
      float value = 0.0F;
      switch(property) {
      case 1:
         value = this.b.g();
         break;
      case 2:
         value = this.b.h();
         break;
      case 4:
         value = this.b.e();
         break;
      case 8:
         value = this.b.f();
         break;
      case 16:
         value = this.b.b();
         break;
      case 32:
         value = this.b.c();
         break;
      case 64:
         value = this.b.d();
         break;
      case 128:
         value = this.b.i();
         break;
      case 256:
         value = this.b.j();
         break;
      case 512:
         value = this.b.a();
      }

      return value;
   }

   /**
    * Stores a start and a delta. A current value of 10 and a target of 30 give start 10 and delta
    * 20, so halfway through, j computes 10 + 20 × 0.5 = 20.
    */
   private void a(int property, float value) {
      float current = this.a(property);
      this.a(property, current, value - current);
   }

   private void a(int property, float start, float delta) {
      if(this.m.size() > 0) {
         Iterator iterator = this.m.keySet().iterator();

         // Cancel the first running animator whose only animated property is this one
         while(true) {
            a candidate = null;
            if(iterator.hasNext()) {
               candidate = (a)iterator.next();
               l info = (l)this.m.get(candidate);
               if(!info.a(property) || info.a != 0) {
                  continue;
               }
            }

            if(candidate != null) {
               candidate.b();
            }
            break;
         }
      }

      k change = new k(property, start, delta);
      this.a_4.add(change);
      View view = (View)this.c.get();
      if(view != null) {
         // Removing before posting keeps at most one pending run of a(), so several calls in one
         // frame join a single batch. If the view has been collected, nothing is posted and the
         // change stays in a_4.
         view.removeCallbacks(this.l);
         view.post(this.l);
      }

   }
}
