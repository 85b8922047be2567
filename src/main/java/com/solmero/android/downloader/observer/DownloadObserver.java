package com.solmero.android.downloader.observer;

import com.solmero.android.downloader.db.DownloadEntity;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Base observer to observe one or more download entities
 * <p>
 * Children can observe any event to override *only those methods*, instead of overriding
 * the entire big one at all times.
 */
public abstract class DownloadObserver implements Observer {

  /**
   * Only DownloadEntity payloads are dispatched; any other notification argument is ignored.
   */
  @Override
  public void update(Observable observable, Object data) {
    if (data instanceof DownloadEntity) {
      dispatchStatus((DownloadEntity) data);
    }
  }

  /**
   * Dispatches an entity's current status to the appropriate method. Can be used to manually delegate
   * a status, in cases where an {@link DownloadObserver} is not registered to an {@link DownloadObservable} but
   * a client still wants to delegate updates to its callback methods.
   */
  public void dispatchStatus(DownloadEntity entity) {
    // Each status reaches exactly one callback; a status without a case goes to default and no
    // callback runs.
    switch (entity.status) {
      case WAITING:
        onWaiting(entity);
        break;
      case CONNECTING:
        onConnecting(entity);
        break;
      case DOWNLOADING:
        // Progress is read from the entity at dispatch time, so it is whatever was set before
        // notifying.
        onProgress(entity, entity.progress);
        break;
      case ERROR:
        onError(entity, entity.error);
        break;
      case COMPLETED:
        // The File is built from entity.path as stored; the callback gets a handle, not proof that
        // the file exists.
        onCompleted(entity, new File(entity.path));
        break;
      case PAUSED:
        onPaused(entity);
        break;
      case CANCELED:
        onCanceled(entity);
        break;
      default:
        break;
    }
  }

  /**
   * The download is waiting to execute
   */
  public void onWaiting(DownloadEntity entity) {
    // override to implement
  }

  /**
   * The download is connecting
   */
  public void onConnecting(DownloadEntity entity) {
    // override to implement
  }

  /**
   * The download is in progress
   */
  public void onProgress(DownloadEntity entity, int progress) {
    // override to implement
  }

  /**
   * There was an error during the download
   */
  public void onError(DownloadEntity entity, DownloadEntity.Error error) {
    // override to implement
  }

  /**
   * The download is complete, and a File handle is passed containing the downloaded object
   */
  public void onCompleted(DownloadEntity entity, File file) {
    // override to implement
  }

  /**
   * The download was paused
   */
  public void onPaused(DownloadEntity entity) {
    // override to implement
  }

  /**
   * The download was canceled
   */
  public void onCanceled(DownloadEntity entity) {
    // override to implement
  }
}
