/*
 * A ResultReceiver that maps result code 1 to onSuccess and 2 to onFailure, and ignores other
 * codes. With a null Handler, a local send calls onReceiveResult on the sending thread, so
 * sendSuccess runs onSuccess at once.
 */
package com.baidu.netdisk.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public abstract class TaskResultReceiver extends ResultReceiver {

  protected TaskResultReceiver() {
    super((Handler) null);
  }

  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData) {
    super.onReceiveResult(resultCode, resultData);
    switch (resultCode) {
      case 1:
        this.onSuccess();
        break;
      case 2:
        this.onFailure();
        break;
    }
  }

  public void sendSuccess() {
    this.send(1, null);
  }

  public abstract void onSuccess();
  public abstract void onFailure();
}
