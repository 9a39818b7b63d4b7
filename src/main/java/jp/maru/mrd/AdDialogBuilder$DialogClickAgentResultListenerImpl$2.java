package jp.maru.mrd;

// keeps the cover after the click gave no landing URL: stops its spinner and shows the failure
class AdDialogBuilder$DialogClickAgentResultListenerImpl$2
  implements Runnable
{
  final AdDialogBuilder.DialogClickAgentResultListenerImpl this$1;

  AdDialogBuilder$DialogClickAgentResultListenerImpl$2(AdDialogBuilder.DialogClickAgentResultListenerImpl listener)
  {
    this.this$1 = listener;
  }

  /**
   * Runs on the UI thread. The cover stays on top, so the image takes no more taps; the dialog
   * is closed with its close button or the mask.
   */
  @SuppressWarnings("deprecation")
  public void run()
  {
    AdDialogBuilder.CoverInfo coverInfo = this.this$1.coverInfo;
    coverInfo.activityIndicator.setBackgroundDrawable(null);
    coverInfo.textView.setText("Could not connect.");
    coverInfo.layout.setOnClickListener(new AdDialogBuilder$DialogClickAgentResultListenerImpl$2$1(this));
  }
}
