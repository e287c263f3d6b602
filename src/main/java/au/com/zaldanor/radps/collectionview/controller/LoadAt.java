/*
 * Describes where and how to start loading content: the loading mode from Type, plus whichever
 * element id, parent and child targets, publication and drawer ids, sideload directories, search
 * string, article descriptors or server address that mode needs. Each constructor fills one group
 * of these fields and sets the rest to null. The element id defaults to -1 unless one is passed
 * in. It is Serializable, so it can be stored or passed between components. Apart from the element
 * id, which setCollectionElementId can change, every field is fixed at construction.
 */
package au.com.zaldanor.radps.collectionview.controller;

import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.vo.ArticleDescriptor;

import java.io.Serializable;
import java.util.ArrayList;

public class LoadAt implements Serializable {
	private final Type _type;
	/**
	 * The only field that is not final. It is -1 in the constructors that take no element id.
	 */
	private Integer _collectionElementId;
	private final Target _parentTarget;
	private final Target _childTarget;
	private final String _publicationId;
	private final Integer _topLevelCollectionElementId;
	private final String _topLevelCollectionId;
	private final ArrayList<String> _sideloadDirs;
	private final String _searchString;
	private final ArrayList<ArticleDescriptor> _articleDescriptors;
	private final String _phonegapServer;

	public enum Type {
		LOAD_VIA_TOP_LEVEL_CONTENT,
		LOAD_VIA_ELEMENT_ID,
		LOAD_VIA_FIND_ELEMENT,
		LOAD_VIA_GET_ENTITY,
		LOAD_VIA_LOCAL_CACHE,
		LOAD_VIA_SIDELOADING,
		LOAD_VIA_PHONEGAP_SERVER,
		LOAD_VIA_SEARCH,
		LOAD_VIA_SEARCH_RESULT
	}

	public enum TargetType {
		VIEW("view"), ARTICLE("article");

		/**
		 * A lowercase text name kept next to each constant, separate from the enum's own name().
		 */
		public final String name;

		private TargetType(String name) {
			this.name = name;
		}
	}

	public static class Target implements Serializable {
		public TargetType type;
		public String name;

		public Target(TargetType type, String name) {
			this.type = type;
			this.name = name;
		}

		@Override
		public String toString() {
			// Includes the identity hash, so two targets with equal type and name still print
			// differently.
			return "[ " + this.getClass().getSimpleName() + ":" + this.hashCode() + " type=" + type + ", name=" + name + " ]";
		}
	}

	/**
	 * Always a VIEW target, which also carries how the collection should be opened.
	 */
	public static class CollectionTarget extends Target {

		public Collection.OpenTo openTo;

		public CollectionTarget(String name, Collection.OpenTo openTo) {
			super(TargetType.VIEW, name);
			this.openTo = openTo;
		}
	}

	/**
	 * Always an ARTICLE target, which also carries a fragment string.
	 */
	public static class ArticleTarget extends Target {

		public String fragment;

		public ArticleTarget(String name, String fragment) {
			super(TargetType.ARTICLE, name);
			this.fragment = fragment;
		}
	}

	public LoadAt(Type type, String phonegapServer, ArrayList<ArticleDescriptor> articleDescriptors) {
		_type = type;
		// None of the constructors checks that the given type matches the fields it fills.
		// Choosing the right constructor for the type is up to the caller.
		_collectionElementId = -1;
		_parentTarget = null;
		_childTarget = null;
		_publicationId = null;
		_topLevelCollectionElementId = null;
		_topLevelCollectionId = null;
		_sideloadDirs = null;
		_searchString = null;
		_phonegapServer = phonegapServer;
		// The list is stored as given and not copied, so later changes the caller makes to it show
		// through getArticleDescriptors.
		_articleDescriptors = articleDescriptors;
	}

	public LoadAt(Type type, ArrayList<String> sideloadDirs) {
		_type = type;
		_collectionElementId = -1;
		_parentTarget = null;
		_childTarget = null;
		_publicationId = null;
		_topLevelCollectionElementId = null;
		_topLevelCollectionId = null;
		_sideloadDirs = sideloadDirs;
		_searchString = null;
		_articleDescriptors = null;
		_phonegapServer = null;
	}

	public LoadAt(Type type, Integer collectionElementId) {
		_type = type;
		_collectionElementId = collectionElementId;
		_parentTarget = null;
		_childTarget = null;
		_publicationId = null;
		_topLevelCollectionElementId = null;
		_topLevelCollectionId = null;
		_sideloadDirs = null;
		_searchString = null;
		_articleDescriptors = null;
		_phonegapServer = null;
	}

	public LoadAt(Type type, Integer collectionElementId, Target parentTarget, Target childTarget, CollectionContext context, ArrayList<String> sideloadDirs) {
		_type = type;
		_collectionElementId = collectionElementId;
		_parentTarget = parentTarget;
		_childTarget = childTarget;
		// With a context, the publication id, drawer element id and drawer collection id are all
		// read from it, and each call in the chain must return non-null. With a null context all
		// three stay null.
		_publicationId = context != null ? context.getPublication().getCurrent().getId() : null;
		_topLevelCollectionElementId = context != null ? context.getDrawerCollectionElement().getId() : null;
		_topLevelCollectionId = context != null ? context.getDrawerCollection().getId() : null;
		_sideloadDirs = sideloadDirs;
		_searchString = null;
		_phonegapServer = null;
		_articleDescriptors = null;
	}

	public LoadAt(Type type, String searchString, Target childTarget) {
		_type = type;
		_collectionElementId = -1;
		_parentTarget = null;
		_childTarget = childTarget;
		_publicationId = null;
		_topLevelCollectionElementId = null;
		_topLevelCollectionId = null;
		_sideloadDirs = null;
		_searchString = searchString;
		_phonegapServer = null;
		_articleDescriptors = null;
	}

	public Type getType() {
		return _type;
	}

	public Integer getCollectionElementId() {
		return _collectionElementId;
	}

	public Target getParentTarget() {
		return _parentTarget;
	}

	public Target getChildTarget() {
		return _childTarget;
	}

	public String getPublicationId() {
		return _publicationId;
	}

	public Integer getTopLevelCollectionElementId() {
		return _topLevelCollectionElementId;
	}

	public ArrayList<String> getSideloadDirs() {
		return _sideloadDirs;
	}

	public String getPhonegapServer() {
		return _phonegapServer;
	}

	public ArrayList<ArticleDescriptor> getArticleDescriptors() {
		return _articleDescriptors;
	}

	public String getSearchString() {
		return _searchString;
	}

	/**
	 * Lets the element id be filled in after construction, for example when it starts as -1 and is
	 * found later.
	 */
	public void setCollectionElementId(Integer elementId) {
		_collectionElementId = elementId;
	}

	@Override
	public String toString() {
		// Leaves out the sideload directories, search string, article descriptors and server
		// address.
		return "[ " + this.getClass().getSimpleName() + ":" + this.hashCode() + ", type=" + _type + ", collectionElementId=" + _collectionElementId + ", parentTarget=" + _parentTarget
				+ ", childTarget=" + _childTarget + ", publicationId=" + _publicationId + ", topLevelCollectionId=" + _topLevelCollectionId + ", topLevelCollectionElementId="
				+ _topLevelCollectionElementId + " ]";
	}

}
