package de.dfki.commons.swing.tree;

public interface LazyTreeModel
{
    /**
     * Returns true if the node has any children, false if the node is a leaf node.
     *
     * Does NOT ensure or check whether the children data are available or not.
     */
    public boolean hasChildren(Object parent);
    
    /**
     * Returns true if the children data for the specified parent are available.
     * 
     * @param parent
     * @return true if the children data for the specified parent are available
     */
    public boolean isChildrenDataAvailable(Object parent);

    /**
     * Called when a node expands, and for the root when the model is set, and it may block.
     * Afterwards isChildrenDataAvailable must be true, or the tree's child access throws.
     */
    public void ensureChildrenData(Object parent);
    
    /**
     * Called on collapse. Afterwards the tree reports the node as collapsed with one placeholder
     * child.
     */
    public void releaseChildrenData(Object parent);

    /**
     * Returns the root of the tree.
     *
     * @return the root of the tree
     */
    public Object getRoot();

    /**
     * Returns the child of parent at index index in the parent's child array.
     * parent must be a node previously obtained from this data source.
     *
     * @param parent a node in the tree, obtained from this data source
     * @return the child of parent at index index
     */
    public Object getChild(Object parent, int index);

    /**
     * Returns the number of children of the node parent.
     * parent must be a node previously obtained from this data source.
     *
     * @param parent a node in the tree, obtained from this data source
     * @return the number of children of the node parent
     */
    public int getChildCount(Object parent);

    /**
     * Returns the index of child in parent.
     *
     * @param parent a node in the tree, obtained from this data source
     * @param child the node we are interested in
     * @return the index of the child in the parent
     */
    public int getIndexOfChild(Object parent, Object child);
}
