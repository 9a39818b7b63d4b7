package jp.maru.mrd;

import android.graphics.drawable.AnimationDrawable;

// starts the dialog image's animation once its view is attached
class AdDialogBuilder$DialogImageLoaderResultListenerImpl$1
  implements Runnable
{
  final AdDialogBuilder.DialogImageLoaderResultListenerImpl this$1;
  final AnimationDrawable animation;

  AdDialogBuilder$DialogImageLoaderResultListenerImpl$1(AdDialogBuilder.DialogImageLoaderResultListenerImpl listener, AnimationDrawable animation)
  {
    this.this$1 = listener;
    this.animation = animation;
  }

  public void run()
  {
    this.animation.start();
  }
}
