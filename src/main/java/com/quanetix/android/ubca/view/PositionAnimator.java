/*
 * Interpolates a position linearly over 300 ms. Running it records the start time and invalidates
 * the header, and later calls to getPosition return the position for the elapsed time.
 */
package com.quanetix.android.ubca.view;

final class PositionAnimator implements Runnable {
  private FavsHistoryHeader header;
  private boolean running;
  private long startTime;
  private int endPosition, startPosition;
  
  PositionAnimator(FavsHistoryHeader fhHeader, int end) {
    header = fhHeader;
    running = false; 
    endPosition = end;
  }

  final void setRange(int start, int end) {    
    endPosition = end;
    startPosition = start;
  }
  
  final boolean isRunning() {
    return running;
  }
  
  /**
   * Stops the animation once 300 ms have passed, e.g. start 0, end 100 at 150 ms gives 50, and
   * returns the end value when not running.
   */
  final int getPosition() {
    if (!running)
      return endPosition;
    long dur = System.currentTimeMillis() - startTime;  
    if (dur >= 300) {
      running = false;
      return endPosition;
    } else return (int)(startPosition + (endPosition - startPosition) * dur / 300);
  }
  
  @Override
  public final void run() {
    if (!running) {
      startTime = System.currentTimeMillis();      
      running = true;
      header.invalidate();
    }  
  }
  
}
