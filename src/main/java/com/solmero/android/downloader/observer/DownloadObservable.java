/*
 * Holds download entities in memory, keyed by id in insertion order, and is the one shared place
 * that both records changes and announces them. saveEntity updates the map, persists the entity
 * through DownloadDao and then pushes it to registered observers. putEntity only fills the map,
 * and first resets the entity when its downloaded file is gone. The lookup methods read the same
 * map.
 */
package com.solmero.android.downloader.observer;

import android.content.Context;

import com.solmero.android.downloader.Config;
import com.solmero.android.downloader.db.DownloadDao;
import com.solmero.android.downloader.db.DownloadEntity;
import com.solmero.android.downloader.db.DownloadStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

public class DownloadObservable extends Observable {

  /**
   * Created once by getInstance; the Context given on that first call is kept, and later ones are
   * ignored.
   */
  private static DownloadObservable instance;

  private final Context context;

  private LinkedHashMap<String, DownloadEntity> entities;

  private DownloadObservable(Context context) {
    this.context = context;
    entities = new LinkedHashMap<>();
  }

  public static synchronized DownloadObservable getInstance(Context context) {
    if (instance == null) {
      instance = new DownloadObservable(context);
    }

    return instance;
  }

  public void saveEntity(DownloadEntity entity) {
    entities.put(entity.id, entity);
    DownloadDao.getInstance(context).save(entity);

    // java.util.Observable skips notifyObservers unless the changed flag is set, so setChanged
    // must come first.
    setChanged();
    notifyObservers(entity);
  }

  /**
   * Returns null, not an empty list, when no entity is PAUSED, so callers must check for null.
   */
  public ArrayList<DownloadEntity> getPausedEntities() {
    ArrayList<DownloadEntity> results = null;
    for (Map.Entry<String, DownloadEntity> entry : entities.entrySet()) {
      if (entry.getValue().status == DownloadStatus.PAUSED) {
        if (results == null) {
          results = new ArrayList<>();
        }

        results.add(entry.getValue());
      }
    }

    return results;
  }

  public DownloadEntity getEntity(String id) {
    return entities.get(id);
  }

  public void putEntity(String id, DownloadEntity entity) {
    if (!Config.getInstance().getDownloadFile(entity).exists()) {
      entity.reset();
    }
    entities.put(id, entity);
  }

  public boolean containsEntity(String id) {
    return entities.containsKey(id);
  }
}
