/*
 * Hands the OperationBucket base two items for one collection: one fetches the browse page images
 * and the other fetches the articles. Each item says through needsToPerformOperation whether it
 * has work to do. Its submitOperation then builds the matching operation from the injected
 * factory, starts it and returns it. Only the browse page item passes the base's progress listener
 * on; the articles operation is built without it.
 */
package au.com.zaldanor.radps.operation.collection;

import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.FileListDownloadOperation;
import au.com.zaldanor.radps.operation.FileListDownloadProgress;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationBucket;
import au.com.zaldanor.radps.operation.OperationFactory;

import javax.inject.Inject;

/**
 * Downloads what a pinned collection shows, side by side: its browse page images and every
 * article of its elements.
 */
public class CollectionElementsDownloadOperationBucket extends OperationBucket
{
    /**
     * Set by injection rather than by the constructor; the items read it only when they are
     * submitted.
     */
    @Inject OperationFactory _operationFactory;

    private final CollectionElement _collectionElement;
    private final FilteredCollection _collection;

    public CollectionElementsDownloadOperationBucket(CollectionElement collectionElement, FilteredCollection collection)
    {
        _collectionElement = collectionElement;
        _collection = collection;
    }

    @Override
    protected OperationBucketItem[] getItems()
    {
        // Done once the browse page images are stored.
        final OperationBucketItem browsePage = new OperationBucketItem() {
            @Override
            public boolean needsToPerformOperation()
            {
                // Skips the browse page download when the collection already records that part as
                // downloaded, for example when a failed pin is resumed.
                return !_collection.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE);
            }

            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception
            {
                Operation op = _operationFactory.createPinCollectionBrowsePageOperation(_collection, listener);
                op.start();
                return op;
            }
        };

        // Always run: each article download it requests skips what is already installed.
        final OperationBucketItem articles = new OperationBucketItem() {
            @Override
            public boolean needsToPerformOperation()
            {
                return true;
            }

            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception
            {
                Operation op = _operationFactory.createPinCollectionArticlesOperation(_collectionElement, _collection);
                op.start();
                return op;
            }
        };

        return new OperationBucketItem[] { browsePage, articles };
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress()
    {
        // No starting progress is given, because no count of the files is known before the items
        // run.
        return null;
    }

    /**
     * Left empty because the pin state is set by the steps that follow this bucket in
     * PinCollectionOperationList.
     */
    @Override
    protected void onOperationSuccess()
    {
    }

    @Override
    protected void onOperationFailure()
    {
    }

    @Override
    public String getThreadDescription()
    {
        // Described by the collection id alone, as the other pin operations are.
        return _collection.getId();
    }
}
