package jp.maru.mrd;

// clears the "Connecting ..." cover once the second click has been answered
class AdDialogBuilder$DialogClickAgentResultListenerImpl$1
  implements Runnable
{
  final AdDialogBuilder.DialogClickAgentResultListenerImpl this$1;

  AdDialogBuilder$DialogClickAgentResultListenerImpl$1(AdDialogBuilder.DialogClickAgentResultListenerImpl listener)
  {
    this.this$1 = listener;
  }

  /**
   * Runs on the UI thread, just before the dialog is dismissed and the jump URL opens.
   */
  public void run()
  {
    this.this$1.buttonParent.removeView(this.this$1.coverInfo.layout);
  }
}
