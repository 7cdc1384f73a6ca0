/*
 * Describes a set of subtask items, such as enum constants, that track a per-session
 * just-completed flag and done count plus a refusal count persisted through ALSPreferencesManager
 * under keyPrefix followed by the item's ordinal. Helper works on a whole set through
 * getAllMembers: reset starts a new session, getNextProper picks the following unfinished item,
 * and isCompletedSubtaskExist checks whether any item has finished.
 */
package com.jaldazo.healthcare.interfaces;

import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import java.io.Serializable;

public interface InfoHolder extends Serializable {
    InfoHolder[] getAllMembers();
    void incrementRefusedTimes(ALSPreferencesManager manager, String keyPrefix);
    boolean isNotRefusedTwice();
    boolean isJustCompleted();
    void setJustCompleted(boolean justCompleted);
    void setRefusedTimes(int refusedTimes, ALSPreferencesManager manager, String keyPrefix);
    void setDoneTimes(int doneTimes);
    boolean isStarted();
    int ordinal();

    class Helper {
        private Helper() {
        }

        /**
         * Clears each item's session state, then reloads its stored refusal count (0 when absent)
         * and writes it straight back through setRefusedTimes, so the in-memory count matches
         * storage.
         */
        public static void reset(InfoHolder[] values, ALSPreferencesManager manager, String keyPrefix) {
            for (InfoHolder item : values) {
                item.setJustCompleted(false);
                item.setDoneTimes(0);
                int refusedTimes = manager.getIntSharedPreference(keyPrefix + item.ordinal(), 0);
                item.setRefusedTimes(refusedTimes, manager, keyPrefix);
            }
        }

        /**
         * Finds the next item after the given one that is not just completed
         *
         * @param begin item to start searching after
         * @return next proper item, or null if there is none
         */
        public static InfoHolder getNextProper(InfoHolder begin) {
            InfoHolder[] values = begin.getAllMembers();
            int count = values.length;
            int startPos = begin.ordinal() + 1;

            // Wraps around the array but checks only count - 1 candidates, so begin itself is
            // never returned: with two members and begin at ordinal 0, only index 1 is checked and
            // null comes back if it is just completed; a single-member set always yields null.
            for (int i = 0; i < count - 1; i++) {
                InfoHolder candidate = values[(startPos + i) % count];
                boolean ready = !candidate.isJustCompleted();
                if (ready) {
                    return candidate;
                }
            }

            return null;
        }

        /**
         * True as soon as any member of task's set, not only task itself, is just completed; an
         * empty set gives false.
         */
        public static boolean isCompletedSubtaskExist(InfoHolder task){
            InfoHolder[] values = task.getAllMembers();
            int count = values.length;

            for (int i =0; i<count; i++) {
                if (values[i].isJustCompleted()) return true;
            }
            return false;

        }
    }
}
