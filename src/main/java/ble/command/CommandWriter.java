/*
 * Queues device commands for one device address. Each enqueue call turns a Command into a
 * ShellRequest carrying the command's opcode and a payload. The request goes onto packets and the
 * command onto commands, so both lists stay aligned by index for whoever runs the queue. Status
 * and listener are only stored here, through their setters.
 */
package ble.command;

import app.device.payload.Command;

import app.payload.HexCodec;

import app.payload.Logger;

import ble.shell.ShellRequest;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;

public final class CommandWriter {
   public static final CommandWriter.Companion Companion = new CommandWriter.Companion((DefaultConstructorMarker)null);
   private static final String TAG = CommandWriter.class.getSimpleName();
   /**
    * Commands in enqueue order; index i matches the ShellRequest at index i in packets.
    */
   private final ArrayList commands;
   private final String deviceAddress;
   private CommandWriter.CompletionListener listener;
   /**
    * Written only through setStatus; a caller reads it back once the queued operation has run.
    */
   private int status;
   /**
    * Requests built from the commands, appended at the same moment as their commands.
    */
   private final ArrayList packets;
   private int state;

   public CommandWriter(String deviceAddress) {
      super();
      this.deviceAddress = deviceAddress;
      this.packets = new ArrayList();
      this.commands = new ArrayList();
      this.state = 3;
      this.resetState();
   }

   /**
    * Fills in an omitted argument. When the 2 bit of mask is set, type becomes false, whatever was
    * passed; marker is ignored. For example, mask 2 with type true still enqueues without the
    * shell flag.
    */
   public static void enqueueCommandDefault(CommandWriter writer, Command command, boolean type, int mask, Object marker) {
      if ((mask & 2) != 0) {
         type = false;
      }

      writer.enqueueCommand(command, type);
   }

   /**
    * Same defaulting as enqueueCommandDefault, except that the 4 bit of mask controls the type
    * argument.
    */
   public static void enqueueDataDefault(CommandWriter writer, Command command, byte[] data, boolean type, int mask, Object marker) {
      if ((mask & 4) != 0) {
         type = false;
      }

      writer.enqueueData(command, data, type);
   }

   private final void resetState() {
      this.state = 1;
   }

   public final ArrayList getCommands() {
      return this.commands;
   }

   public final String getDeviceAddress() {
      return this.deviceAddress;
   }

   public final CommandWriter.CompletionListener getListener() {
      return this.listener;
   }

   public final int getStatus() {
      return this.status;
   }

   public final ArrayList getPackets() {
      return this.packets;
   }

   public final void setListener(CommandWriter.CompletionListener listener) {
      this.listener = listener;
   }

   public final void setStatus(int status) {
      this.status = status;
   }

   /**
    * The command builds its own payload, and the opcode and payload are logged as hex. When type
    * is true, the shell flag is ORed into the flag bits the new request already holds, so flag
    * bits already present stay set.
    */
   public final void enqueueCommand(Command command, boolean type) {
      Logger log = Logger.INSTANCE;
      ShellRequest request = new ShellRequest();
      request.setOpCode(command.getOpcode());
      request.setPayload(command.buildPayload());
      HexCodec codec = HexCodec.INSTANCE;
      log.error("CMDWRITER", codec.toHex(new byte[] {request.getOpCode()}) + " | " + codec.toHex(request.getPayload()));
      if (type) {
         int flags = request.getFlagBits();
         request.setFlagBits((byte)(flags | ShellRequest.FLAGS.getShellFlag()));
      }

      this.packets.add(request);
      this.commands.add(command);
   }

   /**
    * Unlike enqueueCommand, the caller supplies the payload and the notify flag is always set
    * first. The shell flag is added on top when type is true, and null data becomes an empty
    * payload.
    */
   public final void enqueueData(Command command, byte[] data, boolean type) {
      ShellRequest request = new ShellRequest();
      request.setOpCode(command.getOpcode());
      ShellRequest.Flags flags = ShellRequest.FLAGS;
      request.setFlagBits(flags.getNotifyFlag());
      if (type) {
         flags = ShellRequest.FLAGS;
         int oFlag = request.getFlagBits();
         request.setFlagBits((byte)(flags.getShellFlag() | oFlag));
      }

      if (data != null) {
         request.setPayload(data);
      } else {
         request.setPayload(new byte[0]);
      }

      this.packets.add(request);
      this.commands.add(command);
   }

   /**
    * Called back with the writer and a flag telling whether its work completed.
    */
   public interface CompletionListener {
      void onComplete(CommandWriter writer, boolean complete);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
