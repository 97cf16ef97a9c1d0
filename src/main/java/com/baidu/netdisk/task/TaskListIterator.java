package com.baidu.netdisk.task;

import java.util.ListIterator;

/**
 * ListIterator over TaskList.tasks that updates the shared counter on add, remove and set.
 */
public class TaskListIterator implements ListIterator {

  final TaskList taskList;
  private ListIterator<TransferTask> iterator;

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
    // The task goes in before the cursor, then the counter counts it and attaches itself as
    // listener.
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
    return (TransferTask)this.iterator.next();
  }

  @Override
  public int nextIndex() {
    return this.iterator.nextIndex();
  }

  public TransferTask previousTask() {
    return (TransferTask)this.iterator.previous();
  }

  @Override
  public int previousIndex() {
    return this.iterator.previousIndex();
  }

  @Override
  public void remove() {
    // Takes the element at previousIndex, which matches what iterator.remove drops only when the
    // last move was next().
    int index = this.previousIndex();
    TransferTask task = (TransferTask)this.taskList.tasks.get(index);
    this.taskList.counter.onTaskRemoved(task);
    this.iterator.remove();
  }

  public void replaceTask(TransferTask task) {
    // Same rule as remove(): the replaced element is found at previousIndex. The counter is
    // updated before iterator.set.
    int index = this.previousIndex();
    TransferTask oldTask = (TransferTask)this.taskList.tasks.get(index);
    this.taskList.counter.onTaskRemoved(oldTask);
    oldTask.setStateListener(null);
    this.taskList.counter.onTaskAdded(task);
    this.iterator.set(task);
  }
}
