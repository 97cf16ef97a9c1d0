package com.baidu.netdisk.smsmms.logic.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide queue of SMS tasks; the head is the task being run. All methods lock the list, as
 * the manager's receivers and the UI may reach it from different threads.
 */
public class SmsActionList {

    private static final SmsActionList INSTANCE = new SmsActionList();

    private final List<SmsTask> tasks = new ArrayList<SmsTask>();

    private SmsActionList() {
    }

    public static SmsActionList getInstance() {
        return INSTANCE;
    }

    public synchronized void add(SmsTask task) {
        if (task != null) {
            tasks.add(task);
        }
    }

    /**
     * Returns null for an index outside the list.
     */
    public synchronized SmsTask get(int index) {
        if (index < 0 || index >= tasks.size()) {
            return null;
        }
        return tasks.get(index);
    }

    public synchronized int size() {
        return tasks.size();
    }

    /**
     * Removes the task at index; an index outside the list (e.g. a second removal of the head
     * of an already empty list) does nothing.
     */
    public synchronized void removeAt(int index) {
        if (index >= 0 && index < tasks.size()) {
            tasks.remove(index);
        }
    }
}
