/*
 * Measures the millisecond gaps between numbered checkpoints of a repeated operation and logs them
 * through Timber, tagged with the name. StartTiming stamps slot 0 and clears the others,
 * AddTimePoint fills later slots, which must be below the size, and OutputLog prints the time
 * since the previous start followed by each gap.
 */
package com.torsarel.fsep.logs;

import java.util.Locale;

import timber.log.Timber;

public class TimingLogger {
 private long[] times;
 private String mName;
 private long lastTime;

 public TimingLogger(int size, String name) {
  times = new long[size];
  mName = name;
 }

 public void StartTiming() {
  lastTime = times[0];
  for (int i = 1; i < times.length; i++)
   times[i] = 0;
  times[0] = System.currentTimeMillis();
 }

 public void AddTimePoint(int idx) {
  times[idx] = System.currentTimeMillis();
 }

 public void OutputLog() {
  StringBuilder sb = new StringBuilder(String.format(Locale.ENGLISH, "%d", (times[0]-lastTime) ));

  boolean report = false;
  for (int i = 1; i < times.length; i++) {
   long diff = times[i] - times[i-1];
   // Any gap after the first that is over 100 ms turns the whole line into an error entry instead
   // of a debug one.
   if (!report && i > 1 && diff > 100) //the first interval is not checked
    report = true;
   sb.append(String.format(Locale.ENGLISH, ", %d", (diff) ));
  }

  if (report)
   Timber.tag("TIMING: " + mName).e(sb.toString());
  else
   Timber.tag("TIMING: " + mName).d(sb.toString());
 }
}
