/*
 * Routes tagged messages to android.util.Log by level. A message must pass three filters: logging
 * enabled, a minimum level and a set of registered tags. Levels run from verbose at 1 to assert at
 * 6, and minLevel starts at verbose, so the level check passes for every method here. The tag set
 * is a shared static list, guarded by synchronizing on the list itself in both enableTag and log.
 */
package app.payload;

import android.util.Log;

import java.util.ArrayList;

public final class Logger {
   private static final int LEVEL_DEBUG = 2;
   private static final int LEVEL_ERROR = 5;
   private static final int LEVEL_INFO = 3;
   private static final int LEVEL_WARN = 4;
   private static final int LEVEL_VERBOSE;
   private static final int LEVEL_ASSERT;
   private static int minLevel;
   private static final ArrayList enabledTags;
   public static final Logger INSTANCE = new Logger();

   private Logger() {
   }

   // Only tags registered through enableTag are written, and only while logging is enabled.
   private final void log(int level, String tag, String log) {
      if (this.isEnabled()) {
         if (level >= minLevel) {
            synchronized (enabledTags) {
               if (!enabledTags.contains(tag)) {
                  return;
               }
            }

            // Any level outside the six constants falls through to Log.e.
            if (level == LEVEL_VERBOSE) {
               Log.v(tag, log);
            } else if (level == LEVEL_DEBUG) {
               Log.d(tag, log);
            } else if (level == LEVEL_INFO) {
               Log.i(tag, log);
            } else if (level == LEVEL_WARN) {
               Log.w(tag, log);
            } else if (level == LEVEL_ERROR) {
               Log.e(tag, log);
            } else if (level == LEVEL_ASSERT) {
               Log.wtf(tag, log);
            } else {
               Log.e(tag, log);
            }
         }
      }
   }

   /**
    * Adds a tag only once; repeated calls leave the list unchanged.
    */
   public final void enableTag(String tag) {
      synchronized (enabledTags) {
         if (!enabledTags.contains(tag)) {
            enabledTags.add(tag);
         }
      }
   }

   public final void debug(String tag, String log) {
      this.log(LEVEL_DEBUG, tag, log);
   }

   public final void error(String tag, String log) {
      this.log(LEVEL_ERROR, tag, log);
   }

   public final void info(String tag, String log) {
      this.log(LEVEL_INFO, tag, log);
   }

   /**
    * Returns a fixed false, and log checks it first, so while it stays false no call here reaches
    * android.util.Log.
    */
   public final boolean isEnabled() {
      return false;
   }

   public final void verbose(String tag, String log) {
      this.log(LEVEL_VERBOSE, tag, log);
   }

   public final void warn(String tag, String log) {
      this.log(LEVEL_WARN, tag, log);
   }

   static {
      LEVEL_VERBOSE = 1;
      LEVEL_ASSERT = 6;
      minLevel = LEVEL_VERBOSE;
      enabledTags = new ArrayList();
   }
}
