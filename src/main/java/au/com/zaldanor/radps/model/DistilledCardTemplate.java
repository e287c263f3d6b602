package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.articlemodel.Dimension;

/**
 * A card template resolved for one card matrix and orientation: the size of its image.
 */
public class DistilledCardTemplate
{
    public final Dimension image;

    public DistilledCardTemplate(Dimension image)
    {
        this.image = image;
    }
}
