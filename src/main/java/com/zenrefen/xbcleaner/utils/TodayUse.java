/*
 * Counts how many times getAndIncrement is called per day, keeping a serialized day key and count
 * in the private file "TodayUse". Each call reads the stored pair, resets to 1 when the stored day
 * differs from today, and otherwise writes back the count plus one. For example, a stored (today,
 * 3) becomes 4 and 4 is returned.
 */
package com.zenrefen.xbcleaner.utils;

import android.content.Context;

import androidx.annotation.Keep;

import com.zenrefen.xbcleaner.App;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

//记录今日的使用次数
@Keep
public class TodayUse implements Serializable {

    private long time;
    private int count;

    public static int getAndIncrement() {
        long today = AppUtils.toDayKey(System.currentTimeMillis());
        try (ObjectInputStream in = new ObjectInputStream(App.appContext.openFileInput("TodayUse"))) {
            TodayUse todayUse = (TodayUse) in.readObject();
            if (todayUse.getTime() != today) {
                TodayUse.set(new TodayUse(today, 1));
                return 1;
            }
            int count = todayUse.getCount();
            TodayUse.set(new TodayUse(today, count + 1));
            return count + 1;
        } catch (IOException | ClassNotFoundException ignored) {

        }
        // A missing or unreadable file also starts the day at 1.
        TodayUse.set(new TodayUse(today, 1));
        return 1;
    }

    /**
     * Write errors are swallowed, so the returned count may not have been saved.
     */
    private static void set(TodayUse todayUse) {
        try (ObjectOutputStream out = new ObjectOutputStream(App.appContext.openFileOutput("TodayUse", Context.MODE_PRIVATE))) {
            out.writeObject(todayUse);
        } catch (IOException ignored) {

        }
    }

    public TodayUse(long time, int count) {
        this.time = time;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public long getTime() {
        return time;
    }
}
