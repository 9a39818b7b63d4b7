package jp.maru.mrd;

import android.util.Log;
import android.view.View;

// logs clicks on the cover layout after the store failed to open
class AdDialogBuilder$DialogClickAgentResultListenerImpl$2$1
  implements View.OnClickListener
{
  final AdDialogBuilder$DialogClickAgentResultListenerImpl$2 failureRunnable;

  AdDialogBuilder$DialogClickAgentResultListenerImpl$2$1(AdDialogBuilder$DialogClickAgentResultListenerImpl$2 runnable)
  {
    this.failureRunnable = runnable;
  }

  /**
   * Only writes a verbose log, and only when Config.LOG_LEVEL_ is positive; the tap has no other
   * effect.
   */
  public void onClick(View view)
  {
    if (Config.LOG_LEVEL_ > 0)
      Log.v("mrd", "coverInfo.layout clicked:" + this.failureRunnable.this$1.coverInfo.layout);
  }
}
