package au.com.zaldanor.radps.collectionview.pinning;

import au.com.zaldanor.radps.operation.exceptions.DistributionException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helpers for pinning (saving a collection for offline reading).
 */
@Singleton
public class PinUtils {

  @Inject
  public PinUtils() {
  }

  /**
   * A recoverable error is a temporary one (no network, or a server error): the other downloads
   * of the pin would fail the same way, so the pin stops and can be resumed later. Any other error
   * belongs to one download only.
   */
  public boolean isRecoverableException(DistributionException exception) {
    return exception.temporary;
  }
}
