/*
 * Relays backup-restore callbacks to a progress dialog and to a one-slot error array shared with
 * the caller. The caller reads that slot after the restore returns to learn whether it failed.
 */
package app.settings;

class BackupImportListener implements BackupManager.ProgressListener {
    final ImportPagePanel.BackupProgressDialog dialog;
    final Exception[] errors;

    BackupImportListener(ImportPagePanel.BackupProgressDialog dialogPara, Exception[] errorsPara) {
        this.dialog = dialogPara;
        this.errors = errorsPara;
    }

    private void updateProgress(int percent) {
        dialog.progressBar.setPercent(percent);
    }

    @Override
    public void onProgress(int percent) {
        // The update is posted to the host activity's UI thread because the bar is a view.
        dialog.getHostActivity().runOnUiThread(() -> updateProgress(percent));
    }

    @Override
    public void onFinished() {
        errors[0] = null;
    }

    @Override
    public void onError(int errorCode) {
        errors[0] = new RuntimeException("errorCode:" + errorCode);
    }
}
