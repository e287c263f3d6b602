package au.com.zaldanor.radps.collectionview;

import android.os.Bundle;

import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.utils.DpsActivity;

/**
 * The launcher activity: hosts the collection screen in R.id.collection_container.
 */
public class CollectionActivity extends DpsActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_activity);
	}
}
