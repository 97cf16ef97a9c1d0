/*
 * Wraps a ListIterator over a TaskList's backing list so that adds, removes and sets made while
 * iterating keep the list's TaskStateCounter correct. It records whether the last move was next()
 * or previous(), so remove and set can find the element they affect and uncount it before the
 * wrapped iterator changes the list. Moves and index queries pass straight through.
 */
package com.baidu.netdisk.task;

import java.util.ListIterator;

public class TaskListIterator implements ListIterator {

  final TaskList taskList;
  private ListIterator<TransferTask> iterator;
  /**
   * Starts as true, so remove or set before any move reads index -1 from previousIndex, and
   * get(-1) throws.
   */
  private boolean lastMoveWasNext = true;

  @Override
  public void add(Object object) {
    this.addTask((TransferTask) object);
  }

  @Override
  public Object next() {
    return this.nextTask();
  }

  @Override
  public Object previous() {
    return this.previousTask();
  }

  @Override
  public void set(Object object) {
    this.replaceTask((TransferTask) object);
  }

  public TaskListIterator(TaskList taskList, ListIterator iterator) {
    this.taskList = taskList;
    this.iterator = iterator;
  }

  public void addTask(TransferTask task) {
    // The task is inserted before the cursor, then counted and given the counter as its listener.
    this.iterator.add(task);
    this.taskList.counter.onTaskAdded(task);
  }

  @Override
  public boolean hasNext() {
    return this.iterator.hasNext();
  }

  @Override
  public boolean hasPrevious() {
    return this.iterator.hasPrevious();
  }

  public TransferTask nextTask() {
    TransferTask task = this.iterator.next();
    this.lastMoveWasNext = true;
    return task;
  }

  @Override
  public int nextIndex() {
    return this.iterator.nextIndex();
  }

  public TransferTask previousTask() {
    TransferTask task = this.iterator.previous();
    this.lastMoveWasNext = false;
    return task;
  }

  @Override
  public int previousIndex() {
    return this.iterator.previousIndex();
  }

  @Override
  public void remove() {
    // Takes the element last returned: at previousIndex after next(), at nextIndex after
    // previous(), which is what iterator.remove drops.
    int index = this.lastMoveWasNext ? this.previousIndex() : this.nextIndex();
    // Fetched from the list, because ListIterator exposes no current element; for example, after
    // next() returns the element at index 2, previousIndex() is 2.
    TransferTask task = this.taskList.tasks.get(index);
    this.taskList.counter.onTaskRemoved(task);
    this.iterator.remove();
  }

  public void replaceTask(TransferTask task) {
    // Same rule as remove(): the replaced element is the one last returned. The counter is
    // updated before iterator.set.
    int index = this.lastMoveWasNext ? this.previousIndex() : this.nextIndex();
    TransferTask oldTask = this.taskList.tasks.get(index);
    this.taskList.counter.onTaskRemoved(oldTask);
    oldTask.setStateListener(null);
    this.taskList.counter.onTaskAdded(task);
    this.iterator.set(task);
  }
}
