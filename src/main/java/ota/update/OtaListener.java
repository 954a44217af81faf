/*
 * Receives the update lifecycle: start, percentage progress, then finish or failure.
 */
package ota.update;

public interface OtaListener {
   void onFailure(Throwable throwable);

   void onFinish();

   void onProgress(int percent);

   void onStart();
}
