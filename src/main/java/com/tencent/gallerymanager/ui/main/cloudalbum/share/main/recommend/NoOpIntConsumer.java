/*
 * Provides the shared default click function for AlbumRecommendAdapter.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.recommend;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Default click handler that ignores the clicked position.
final class NoOpIntConsumer extends Lambda implements Function1 {
   public static final NoOpIntConsumer INSTANCE = new NoOpIntConsumer();

   NoOpIntConsumer() {
      super(1);
   }

   @Override
   public Object invoke(Object position) {
      // Unboxes the position and returns Unit.
      invoke(((Number) position).intValue());
      return Unit.INSTANCE;
   }

   public final void invoke(int position) {
   }
}
