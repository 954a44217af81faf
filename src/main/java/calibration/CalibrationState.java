/*
 * Lists the stages a calibration can be in, from device test to finished.
 */
package calibration;

public enum CalibrationState {
  DEVICE_TEST, WAIT_FOR_START, CALIBRATE_DOWN, CALIBRATE_UP
  , CALIBRATE_FINISHED;
}
