/*
 * Sends a firmware image, read from a content URI, to a BLE device in 16-byte blocks. initialize
 * reads and checks the file. It starts at once if the device already reports OTA access state;
 * otherwise it sends a switch command and checks the state again 5 s later. From then on, GATT and
 * connection callbacks drive the transfer, while three handlers run block sends, a 5 s write
 * timeout and a 700 ms acknowledgement timeout. These share the index, offset and flag fields, and
 * finish and failTransfer together report to the listener at most once.
 */
package ota.update;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import app.device.DeviceType;
import app.device.payload.SingleValueCommand;
import app.device2.AbstractBleDevice;
import app.errors.ProtocolException;
import app.errors.TransferException;
import app.payload.HexCodec;
import app.payload.Logger;
import app.payload.Uint16;

import ble.command.CommandWriter;
import ble.shell.BleConnectionManager;

import gatt.OtaGattHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.Objects;

public final class OtaUpdater {

   public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
   private static final String TAG = "OTAPROCEDURE";
   private final AbstractBleDevice module;
   private final Context context;
   /**
    * Holds the file from offset 0; reading stops once the buffer is full.
    */
   private final byte[] firmware;
   /**
    * Reused for every block: a 2-byte little-endian block index followed by 16 firmware bytes.
    */
   private final byte[] blockPacket;
   private Uri fwFileUri;
   private InputStream fwStream;
   /**
    * Number of bytes actually read into firmware, set by readFirmware.
    */
   private int streamAvailable;
   /**
    * Stays zero until the header is built, and zero keeps sendBlock from writing anything.
    */
   private int blockCount;
   /**
    * Offset of the current block in firmware, kept at blockIndex * 16 by both the write callback
    * and the acknowledgement resend.
    */
   private int byteOffset;
   private int blockIndex;
   private int fileVersion;
   private int fileLength;
   private boolean transferring;
   private boolean aborted;
   /**
    * Acknowledgement timeouts since the device last reported a new block. A new block resets it,
    * and once it exceeds 200 the update fails.
    */
   private int errorCounter;
   /**
    * Delay in ms before each block send. It starts at 1 and, from the sixth acknowledgement
    * timeout on, grows by delayStep per timeout up to 60: the sixth makes it 3, the seventh 5.
    */
   private int retryDelay;
   private final int delayStep;
   /**
    * Cleared by the first write timeout and set again by each new acknowledgement.
    */
   private boolean retryAllowed;
   /**
    * Latest block index the device reported, -1 before any; resends restart from here.
    */
   private int lastAckBlock;
   /**
    * Notification value that last started an acknowledgement wait, compared with later repeats.
    */
   private byte[] lastValue;
   private final Handler blockHandler;
   private final Handler timeoutHandler;
   private final Handler ackHandler;
   /**
    * Each runnable is created once, so the same instance can be removed from its handler before
    * being posted again.
    */
   private final Runnable timeoutRunnable;
   private final Runnable blockRunnable;
   private final Runnable ackTimeoutRunnable;
   /**
    * Set by clear, which finish also calls; once set, doBlock and the acknowledgement resend stop
    * sending.
    */
   private boolean cleared;
   private OtaListener otaListener;
   private OtaGattHelper helper;
   private BleConnectionManager connection;
   /**
    * Latch so that only the first notification starts the block loop.
    */
   private boolean valueReceived;
   /**
    * Set by abortTransfer; onDisconnected needs it before it treats a disconnect as success.
    */
   private boolean stopped;
   /**
    * Ensures that only the first descriptor write schedules the header.
    */
   private boolean notificationsEnabled;
   /**
    * Shared by finish and failTransfer so the listener hears at most one outcome.
    */
   private boolean finished;
   /**
    * True while a repeated acknowledgement waits for its 700 ms timeout; block write callbacks
    * then stop chaining new sends.
    */
   private boolean awaitingReply;
   private long startTime;

   /**
    * The handlers use the no-argument Handler constructor, so the updater must be built on a
    * thread with a Looper, and everything posted to them runs on that thread.
    */
   public OtaUpdater(AbstractBleDevice module, Context context) {
      super();
      this.module = module;
      this.context = context;
      firmware = new byte[1441792];
      blockPacket = new byte[18];
      retryDelay = 1;
      delayStep = 2;
      retryAllowed = true;
      lastAckBlock = -1;
      lastValue = new byte[2];
      Logger.INSTANCE.enableTag(TAG);
      blockHandler = new Handler();
      timeoutHandler = new Handler();
      ackHandler = new Handler();
      ackTimeoutRunnable = () -> OtaUpdater.onAckTimeout(OtaUpdater.this);
      blockRunnable = () -> OtaUpdater.sendBlock(OtaUpdater.this);
      timeoutRunnable = () -> OtaUpdater.onTransferTimeout(OtaUpdater.this);
   }

   /**
    * Builds the 12-byte header. Bytes 0-1 are the version, low byte first; bytes 2-3 are file
    * bytes 6-7 as they stand; bytes 4-7 are file bytes 8-11. Header bytes 8-11 stay zero.
    */
   private byte[] buildHeaders() {
      Logger log = Logger.INSTANCE;
      log.error(TAG, "prepareHeaders()");
      byte[] hdr = new byte[12];
      ByteUtils byteUtils = ByteUtils.INSTANCE;
      hdr[0] = byteUtils.lowByte(fileVersion);
      hdr[1] = byteUtils.highByte(fileVersion);
      hdr[2] = firmware[6];
      hdr[3] = firmware[7];
      byte[] hdrLen = new byte[4];
      System.arraycopy(firmware, 8, hdrLen, 0, 4);
      System.arraycopy(hdrLen, 0, hdr, 4, 4);
      // Integer division: 140000 bytes give 8750 blocks.
      blockCount = fileLength / 16;
      log.error(TAG, "nBlocks " + blockCount);
      return hdr;
   }

   /**
    * Passes only when at least 140000 bytes were read and that count equals the length encoded in
    * file bytes 6-7.
    */
   private boolean validateFile() {
      Logger log = Logger.INSTANCE;
      log.error(TAG, "fileValidation()");
      if (streamAvailable < 140000) {
         log.error(TAG, "streamAvailable < 140000");
         return false;
      } else {
         // The version is little-endian in bytes 4-5, so file bytes 0x34 at 4 and 0x12 at 5 give
         // 0x1234.
         fileVersion = ByteUtils.INSTANCE.combineBytes(firmware[5], firmware[4]);
         // Bytes 6-7 hold the length in 4-byte words, little-endian: 0x88B8 words give 140000.
         fileLength = (((firmware[7] & 255) << 8) + (firmware[6] & 255)) * 4;
         log.error(TAG, "fileVer " + fileVersion + " | fileLen " + fileLength + " | streamAvailable " + streamAvailable);
         return streamAvailable == fileLength;
      }
   }

   /**
    * Reads until the stream ends or the buffer is full, as a stream may give less than it holds in
    * one read. Success needs only one byte read; the count read is checked later by validateFile.
    */
   private boolean readFirmware() {
      Logger log = Logger.INSTANCE;
      log.error(TAG, "readUri()");
      if (getFwFileUri() != null) {
         log.error(TAG, "this.fwFileUri != null)");

         try {
            ContentResolver resolver = context.getContentResolver();
            Uri fn = getFwFileUri();
            // openInputStream reports a missing file with FileNotFoundException, which the
            // IOException handler below catches, so the method returns false.
            fwStream = resolver.openInputStream(fn);
            byte[] firmware = OtaUpdater.this.firmware;
            int bytesRead = 0;
            int n;
            // A 140000-byte file fills bytes 0-139999 across however many reads the stream needs;
            // then read returns -1 and the loop ends.
            while (bytesRead < firmware.length && (n = fwStream.read(firmware, bytesRead, firmware.length - bytesRead)) > 0) {
               bytesRead += n;
            }
            streamAvailable = bytesRead;
            fwStream.close();
            return bytesRead > 0;
         } catch (IOException err) {
            Logger.INSTANCE.error(TAG, "IOException " + err.getMessage());
         }
      }

      Logger.INSTANCE.error(TAG, "readUri() return false");
      return false;
   }

   /**
    * Runs the checks in order: no URI, unreadable file, then failed validation. The first failure
    * goes to failTransfer and stops the method. A valid file starts directly when the device
    * reports OTA access state; otherwise the device is switched first.
    */
   public final void initialize() {
      Logger.INSTANCE.error(TAG, "initialize()");
      String msg;
      if (fwFileUri == null) {
         Logger.INSTANCE.error(TAG, "No file");
         msg = "OTA procedure failure. File not found";
         failTransfer(new FileNotFoundException(msg));
      } else if (!readFirmware()) {
         Logger.INSTANCE.error(TAG, "!readUri()");
         msg = "OTA procedure failure. Cannot read file";
         failTransfer(new TransferException(msg));
      } else if (!validateFile()) {
         Logger.INSTANCE.error(TAG, "!fileValidation()");
         msg = "OTA procedure failure. File validation error";
         failTransfer(new ProtocolException(msg));
      } else {
         if (module != null && module.getAccessState() == DeviceType.OTA) {
            startTransfer();
         } else {
            switchStateAndStart();
         }
      }
   }

   /**
    * Sequence: connect, then enable notifications in onDiscovered. The first descriptor write
    * schedules the header 1 s later, and the first notification from the device starts the block
    * loop.
    */
   private void startTransfer() {
      // startTime feeds the elapsed seconds logged on disconnect and on finish.
      startTime = System.currentTimeMillis();
      Logger.INSTANCE.error(TAG, "start()");
      if (otaListener != null) {
         otaListener.onStart();
      }
      Context appContext = context;
      TransferCallback callback = new TransferCallback() {
         @Override
         public void onDescriptorWritten() {
            Logger.INSTANCE.error(Companion.getTag(), "OTAHelper onDescriptorWrite");
            if (!notificationsEnabled) {
               notificationsEnabled = true;
               Handler mainHandler = new Handler();
               mainHandler.postDelayed(() -> {
                  byte[] headers = buildHeaders();
                  // A false return from writeHeaders ends the update; success only logs, and
                  // sending waits for the device to notify.
                  if (!helper.writeHeaders(headers)) {
                     Logger.INSTANCE.error(Companion.getTag(), "helper.writeHeaders failure ");
                     failTransfer(new Throwable("OTA procedure failure. helper.writeHeaders failure"));
                  } else {
                     Logger.INSTANCE.error(Companion.getTag(), "helper.writeHeaders success ");
                  }
               }, 1000L);
            }
         }

         @Override
         public void onNotifyWritten(int status) {
            Logger.INSTANCE.error(Companion.getTag(), "onNotifyCharactericticWrite(" + status + ") ");
            if (status != 0) {
               abortTransfer();
               Logger.INSTANCE.error(Companion.getTag(), "onNotifyCharactericticWrite failure() ");
               failTransfer(new Throwable("OTA procedure failure. onNotifyCharactericticWrite failure()"));
            }
         }

         @Override
         public void onBlockWritten(int status) {
            Logger.INSTANCE.error(Companion.getTag(), "OTAHelper onBlockCharactericticWrite");
            if (status == 0) {
               int i = blockIndex + 1;
               blockIndex = i;
               i = byteOffset + 16;
               byteOffset = i;
               if (!awaitingReply && !aborted) {
                  doBlock();
               }
            } else if (!aborted) {
               doBlock();
            }
         }

         @Override
         public void onValueChanged(byte[] value) {
            Logger log = Logger.INSTANCE;
            Companion companion = Companion;
            log.error(companion.getTag(), "OTAHelper onCharactericticChanged " + HexCodec.INSTANCE.toHex(value));
            // This comes before the length check, so even a short first notification starts the
            // loop.
            if (!valueReceived) {
               valueReceived = true;
               transferring = true;
               handleStarted();
               doBlock();
            }

            if (value == null || value.length < 2) {
               log.error(companion.getTag(), "onCharactericticChanged short value");
               return;
            }

            ByteUtils byteUtils = ByteUtils.INSTANCE;
            byte high = value[1];
            byte low = value[0];
            // The first byte is the low byte: bytes 0x05, 0x01 give block 0x0105 = 261.
            int ack = byteUtils.combineBytes(high, low);
            if (ack != lastAckBlock) {
               lastAckBlock = byteUtils.combineBytes(value[1], value[0]);
               errorCounter = 0;
               retryAllowed = true;
            } else if (!awaitingReply) {
               boolean changed;
               if (!Objects.equals(value, lastValue)) {
                  changed = true;
               } else {
                  changed = false;
               }

               if (changed) {
                  awaitingReply = true;
                  lastValue = value;
                  blockHandler.removeCallbacks(blockRunnable);
                  ackHandler.removeCallbacks(ackTimeoutRunnable);

                  ackHandler.postDelayed(ackTimeoutRunnable, 700L);
               }
            }
         }
      };
      // The helper handles the GATT side and reports through the callback above; the connection
      // manager reports discovery and disconnection.
      helper = new OtaGattHelper(appContext, module, callback);
      connection = module.getSeedLib();
      BleConnectionManager manager = connection;
      manager.setOtaListener(new BleConnectionManager.OtaListener() {
                @Override
                public void onDisconnected() {
                    Logger.INSTANCE.error(Companion.getTag(), "onDisconnected() " + Math.floor((System.currentTimeMillis() - startTime) / 1000));
                    OtaGattHelper helper2 = helper;
                    helper2.disconnect();
                    if (blockIndex >= blockCount && blockCount != 0 && stopped) {
                        finish();
                    } else {
                        failTransfer(new Throwable("OTA procedure failure."));
                    }
                }

                @Override
                public void onDiscovered() {
                    OtaGattHelper helper2 = helper;
                    boolean set = helper2.enableNotifications(true);
                    Logger.INSTANCE.error(Companion.getTag(), "onDiscovered setNotifications " + set);
                    if (!set) {
                        failTransfer(new Throwable("OTA procedure failure. setNotifications failure"));
                    }
                }
            });
      connection.connect(module.getName(), false, 0);
   }


   /**
    * The listener already got onStart from startTransfer. This call repeats it once the device
    * first notifies, then reports progress 0.
    */
   private void handleStarted() {
      String tag = TAG;
      Logger.INSTANCE.error(tag, "started()");
      if (otaListener != null) {
         OtaListener listener = otaListener;
         listener.onStart();
      }
      notifyProgress(0);
   }

   /**
    * Gate for sending: nothing is posted after clear or while transferring is false.
    */
   private void doBlock() {
      String tag = TAG;
      Logger.INSTANCE.error(tag, "doBlock()");
      if (!cleared && transferring) {
         writeBlock();
      }

   }

   /**
    * Posts the block send after retryDelay ms and restarts the 5 s timeout, so the timeout fires
    * only when 5 s pass without another call here.
    */
   private void writeBlock() {
      String tag = TAG;
      Logger.INSTANCE.error(tag, "writeBlock() " + retryDelay);
      long delay = (long) retryDelay;
      blockHandler.postDelayed(blockRunnable, delay);
      timeoutHandler.removeCallbacks(timeoutRunnable);
      timeoutHandler.postDelayed(timeoutRunnable, 5000L);
   }

   private void notifyProgress(int percent) {
      String tag = TAG;
      Logger.INSTANCE.error(tag, "onProgress()");
      if (otaListener != null) {
         OtaListener listener = otaListener;
         listener.onProgress(percent);
      }
   }

   /**
    * Cancels only the timeout. onDisconnected checks stopped to decide success.
    */
   private void abortTransfer() {
      aborted = true;
      transferring = false;
      stopped = true;
      timeoutHandler.removeCallbacks(timeoutRunnable);
   }

   /**
    * Acts only once and only when a listener is set. It stops and clears the transfer,
    * disconnects, then blocks the calling thread for 2 s before calling onFinish.
    */
   private void finish() {
      Logger log = Logger.INSTANCE;
      StringBuilder builder = new StringBuilder();
      builder.append("finished() ").append(Math.floor((System.currentTimeMillis() - startTime) / 1000));
      log.error(TAG, builder.toString());

      if (otaListener != null && !finished) {
         abortTransfer();
         finished = true;
         clear();
         if (helper != null) {
            helper.disconnect();
         }
         try {
            Thread.sleep(2000L);
         } catch (InterruptedException e) {
            // the pause before reporting is best effort
         }
         otaListener.onFinish();
      }
   }

   /**
    * Disconnects whenever a helper exists, but calls onFailure only with a listener and only if
    * nothing was reported before. A timeout after finish therefore disconnects without a report.
    */
   private void failTransfer(Throwable cause) {
      Logger.INSTANCE.error(TAG, "failure()");
      if (helper != null) {
         OtaGattHelper gattHelper = helper;
         gattHelper.disconnect();
      }

      boolean report;
      if (otaListener != null && !finished) {
         report = true;
      } else {
         report = false;
      }

      if (report) {
         abortTransfer();
         finished = true;
         OtaListener listener = otaListener;
         listener.onFailure(cause);
      }

   }

   /**
    * Sends one command whose value is the OTA device-type code, with mask 2 so the shell flag
    * stays off. It goes through module.makeOperation with 10000 and true. Completion goes to
    * onSwitchStateDone with the writer, and an error fails the update.
    */
   private void switchStateAndStart() {
      Logger.INSTANCE.error(TAG, "switchStateAndStart()");
      CommandWriter.Companion companion = CommandWriter.Companion;
      AbstractBleDevice module2 = module;
      String name = module2.getName();
      CommandWriter writer = new CommandWriter(name);
      SingleValueCommand command = new SingleValueCommand();
      DeviceType state = DeviceType.OTA;
      byte code = (byte) state.getCode();
      command.setValue(code);
      CommandWriter.enqueueCommandDefault(writer, command, false, 2, (Object) null);
      module.makeOperation(writer, 10000L, true).subscribe(() -> OtaUpdater.onSwitchStateDone(writer, OtaUpdater.this), (error) -> onOperationNotSent((Throwable) error));
   }

   private void onOperationNotSent(Throwable cause) {
      Logger.INSTANCE.error(TAG, "onOperationNotSend()");
      failTransfer(cause);
   }

   /**
    * Stops further block sends through the cleared flag and resets the error count. Posted
    * runnables and the connection are left as they are.
    */
   public final void clear() {
      Logger.INSTANCE.error(TAG, "clear()");
      cleared = true;
      errorCounter = 0;
   }

   public final void setFwFileUri(Uri fwFileUri) {
      Logger.INSTANCE.error(TAG, "setFwFileUri(" + fwFileUri + ")");
      this.fwFileUri = fwFileUri;
   }

   public final Uri getFwFileUri() {
      Logger.INSTANCE.error(TAG, "getFwFileUri()");
      Uri uri = fwFileUri;
      return uri;
   }

   public final void setOtaListener(OtaListener otaListener) {
      Logger.INSTANCE.error(TAG, "setOtaListener()");
      this.otaListener = otaListener;
   }

   /**
    * Runs 700 ms after a repeated acknowledgement. Once the counter exceeds 200 the update fails;
    * otherwise the counter rises and retryDelay may grow. For example, lastAckBlock 261 resets
    * blockIndex to 261 and byteOffset to 4176.
    */
   private static final void onAckTimeout(OtaUpdater this$0) {
      if (this$0.errorCounter > 200) {
         Logger log = Logger.INSTANCE;
         String tag = TAG;
         log.error(tag, "ERROR_COUNTER failure() ");
         this$0.failTransfer(new Throwable("OTA procedure failure. ERROR_COUNTER failure()"));
      } else {
         this$0.errorCounter = this$0.errorCounter + 1;
         if (this$0.errorCounter > 5) {
            this$0.retryDelay += this$0.delayStep;
            if (this$0.retryDelay > 60) {
               this$0.retryDelay = 60;
            }
         }

         // resend from the last block the device acknowledged
         if (this$0.lastAckBlock >= 0 && this$0.lastAckBlock <= this$0.blockCount) {
            this$0.blockIndex = this$0.lastAckBlock;
            this$0.byteOffset = this$0.blockIndex * 16;
         }
         // awaitingReply is cleared only here, so until this timeout runs, block write callbacks
         // do not chain further sends.
         if (!this$0.cleared) {
            this$0.awaitingReply = false;
            this$0.doBlock();
         }
      }

   }

   /**
    * Writes the block at blockIndex if it and its 16 bytes lie in range. Otherwise, including
    * after the last block, transferring drops and the transfer aborts, which onDisconnected treats as
    * completion when every block was sent.
    */
   private static final void sendBlock(OtaUpdater this$0) {
      Logger log = Logger.INSTANCE;
      StringBuilder builder = new StringBuilder();
      builder.append("delayRunnable iBlocks = ").append(this$0.blockIndex).append(" / nBlocks ");
      builder.append(this$0.blockCount);
      String message = builder.toString();
      log.error(TAG, message);
      if (this$0.blockIndex >= 0 && this$0.blockIndex < this$0.blockCount
            && this$0.byteOffset >= 0 && this$0.byteOffset <= this$0.firmware.length - 16) {
         // Integer percent: block 4375 of 8750 gives 50.
         int percent = (int)Math.floor(this$0.blockIndex * 100 / this$0.blockCount);
         this$0.notifyProgress(percent);
         this$0.transferring = true;
         // The index goes into bytes 0-1 little-endian, the same order the device uses in
         // notifications; block 261 becomes 0x05 0x01.
         Uint16 index = Uint16.FACTORY.fromInt(this$0.blockIndex);
         byte[] packet = this$0.blockPacket;
         ByteOrder order = ByteOrder.LITTLE_ENDIAN;
         index.writeTo(packet, 0, order);
         System.arraycopy(this$0.firmware, this$0.byteOffset, this$0.blockPacket, 2, 16);
         String tag = TAG;
         StringBuilder packetLog = new StringBuilder();
         packetLog.append("delayRunnable ").append(HexCodec.INSTANCE.toHex(this$0.blockPacket));
         String packetMessage = packetLog.toString();
         Logger.INSTANCE.error(tag, packetMessage);
         OtaGattHelper gattHelper = this$0.helper;
         gattHelper.writeBlock(this$0.blockPacket);
      } else {
         this$0.transferring = false;
      }

      if (!this$0.transferring) {
         this$0.abortTransfer();
      }

   }

   /**
    * Acts only while transferring. The first timeout after a new acknowledgement reposts
    * writeBlock after 1 s; a second one before the next new acknowledgement fails the update.
    */
   private static final void onTransferTimeout(OtaUpdater this$0) {
      if (this$0.transferring) {
         if (this$0.retryAllowed) {
            this$0.retryAllowed = false;
            (new Handler()).postDelayed(() -> OtaUpdater.retryWriteBlock(this$0), 1000L);
         } else {
            this$0.abortTransfer();
            this$0.failTransfer(new Throwable("OTA procedure failure. Timeout"));
         }
      }

   }

   /**
    * Calls writeBlock directly, so the cleared check in doBlock is not applied.
    */
   private static final void retryWriteBlock(OtaUpdater this$0) {
      this$0.writeBlock();
   }

   private static final void onSwitchStateDone(CommandWriter operation, OtaUpdater this$0) {
      // getStatus carries the operation status here; only 0 continues, any other fails the update.
      int status = operation.getStatus();
      Logger.INSTANCE.error(TAG, "onOperationDone status " + status);
      if (status == 0) {
         // Waits 5 s after a successful switch before checking the device's access state.
         Handler handler = new Handler();
         handler.postDelayed(() -> OtaUpdater.checkOtaModeAndStart(this$0), 5000L);
      } else {
         this$0.failTransfer(new Throwable("OTA procedure failure. onOperationDone status " + status));
      }
   }


   /**
    * Starts the transfer only if the device now reports OTA access state; otherwise the switch
    * counts as failed.
    */
   private static final void checkOtaModeAndStart(OtaUpdater this$0) {
      Logger log = Logger.INSTANCE;
      StringBuilder builder = new StringBuilder();
      builder.append("module.getFirmwareState() ").append(this$0.module.getAccessState());
      log.error(TAG, builder.toString());

      if (this$0.module.getAccessState() == DeviceType.OTA) {
         this$0.startTransfer();
      } else {
         log.error(TAG, "onOperationDone failure() ");
         String message = "OTA procedure failure. onOperationDone failure()";
         this$0.failTransfer(new Throwable(message));
      }
   }

   /**
    * Gives the anonymous callbacks their log tag through getTag.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public String getTag() {
         return TAG;
      }

   }
}
