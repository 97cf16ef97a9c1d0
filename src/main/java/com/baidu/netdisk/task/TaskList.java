/*
 * A List of TransferTask that keeps a TaskStateCounter in step with its contents. Elements live in
 * a synchronized LinkedList. Each add, remove, set and clear passes the affected tasks to the
 * counter. The counter's onTaskAdded makes it the task's state listener, so later state changes
 * move the counts; removal and clear detach that listener again. The Object-typed List methods
 * cast their arguments and call the typed addTask, getTask, removeTask and setTask. listIterator
 * returns a TaskListIterator that keeps the same counts, but changes made through iterator() or
 * subList() reach the list without touching the counter.
 */
package com.baidu.netdisk.task;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class TaskList implements List {

  /**
   * The wrapper makes single calls atomic, but walks over the list, as in clear and retainAll,
   * take no lock on it.
   */
  List<TransferTask> tasks = Collections.synchronizedList(new LinkedList<TransferTask>());

  /**
   * Per-state counts for the tasks in the list; package-visible so TaskListIterator can update it.
   */
  TaskStateCounter counter = new TaskStateCounter();

  @Override
  public void add(int location, Object object) {
    this.addTask(location, (TransferTask) object);
  }

  @Override
  public boolean add(Object object) {
    return this.addTask((TransferTask) object);
  }

  @Override
  public Object get(int location) {
    return this.getTask(location);
  }

  @Override
  public Object remove(int location) {
    return this.removeTask(location);
  }

  @Override
  public Object set(int location, Object object) {
    return this.setTask(location, (TransferTask) object);
  }

  public int getUploadingCount() {
    // Returns the count kept for state code 104.
    return this.counter.getCancelledCount().intValue();
  }

  public int getWaitingCount() {
    // Returns the count kept for state code 100.
    return this.counter.getWaitingCount().intValue();
  }

  public void addTask(int index, TransferTask task) {
    // List.add(int, E) returns nothing, so the counter is always updated; a bad index throws
    // before the counter is touched.
    this.tasks.add(index, task);
    this.counter.onTaskAdded(task);
  }

  public boolean addTask(TransferTask task) {
    boolean result = false;
    // The task is counted only when the add reports a change.
    result = this.tasks.add(task);
    if(result) {
      this.counter.onTaskAdded(task);
    }

    return result;
  }

  @Override
  public boolean addAll(int location, Collection collection) {
    boolean result = false;
    result = this.tasks.addAll(location, collection);
    if(result) {
      // Every element of the collection is counted, once per occurrence.
      this.counter.onTasksAdded(collection);
    }

    return result;
  }

  @Override
  public boolean addAll(Collection collection) {
    boolean result = false;
    result = this.tasks.addAll(collection);
    if(result) {
      this.counter.onTasksAdded(collection);
    }

    return result;
  }

  @Override
  public void clear() {
    // Listeners are cleared before the list is emptied, so the removed tasks stop reporting to
    // this counter; the counts are then set to zero rather than decremented.
    Iterator iterator = this.tasks.iterator();

    while(iterator.hasNext()) {
      TransferTask task = (TransferTask)iterator.next();
      task.setStateListener(null);
    }

    this.tasks.clear();
    this.counter.reset();
  }

  @Override
  public boolean contains(Object object) {
    return this.tasks.contains(object);
  }

  @Override
  public boolean containsAll(Collection collection) {
    return this.tasks.containsAll(collection);
  }

  public TransferTask getTask(int location) {
    return this.tasks.get(location);
  }

  @Override
  public int indexOf(Object object) {
    return this.tasks.indexOf(object);
  }

  @Override
  public boolean isEmpty() {
    return this.tasks.isEmpty();
  }

  @Override
  public Iterator<TransferTask> iterator() {
    return this.tasks.iterator();
  }

  @Override
  public int lastIndexOf(Object object) {
    return this.tasks.lastIndexOf(object);
  }

  @Override
  public ListIterator<TransferTask> listIterator() {
    return new TaskListIterator(this, this.tasks.listIterator());
  }

  @Override
  public ListIterator<TransferTask> listIterator(int location) {
    return new TaskListIterator(this, this.tasks.listIterator(location));
  }

  public TransferTask removeTask(int location) {
    // A bad index throws from remove before the counter changes.
    TransferTask task = tasks.remove(location);
    counter.onTaskRemoved(task);
    return task;
  }

  @Override
  public boolean remove(Object object) {
    boolean result = false;
    result = this.tasks.remove(object);
    // Only the first equal element is removed, so the count drops by one.
    if(result) {
      TransferTask task = (TransferTask)object;
      this.counter.onTaskRemoved(task);
    }

    return result;
  }

  @Override
  public boolean removeAll(Collection collection) {
    boolean result = false;
    result = this.tasks.removeAll(collection);
    if(result) {
      this.counter.onTasksRemoved(collection);
    }

    return result;
  }

  @Override
  public boolean retainAll(Collection collection) {
    // Tasks missing from the collection are uncounted and detached, using their current state,
    // before retainAll drops them.
    Iterator iterator = this.tasks.iterator();

    while(iterator.hasNext()) {
      TransferTask task = (TransferTask)iterator.next();
      if(!collection.contains(task)) {
        this.counter.onTaskRemoved(task);
      }
    }

    return this.tasks.retainAll(collection);
  }

  public TransferTask setTask(int location, TransferTask object) {
    // The old task is uncounted and detached and the new one counted before the slot is replaced;
    // the old task is returned.
    TransferTask task = this.getTask(location);
    this.counter.onTaskRemoved(task);
    this.counter.onTaskAdded(object);
    return this.tasks.set(location, object);
  }

  @Override
  public int size() {
    return this.tasks.size();
  }

  @Override
  public List<TransferTask> subList(int start, int end) {
    // The view writes straight through to tasks and bypasses the counter.
    return this.tasks.subList(start, end);
  }

  @Override
  public Object[] toArray() {
    return this.tasks.toArray();
  }

  @Override
  public Object[] toArray(Object[] array) {
    return this.tasks.toArray(array);
  }
}
