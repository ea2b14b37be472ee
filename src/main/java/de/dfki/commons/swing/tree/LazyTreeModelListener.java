/*
 * Callbacks fired by LazyTree just before and after it loads an expanding node's children.
 */
package de.dfki.commons.swing.tree;

public interface LazyTreeModelListener
{
    public void ensuringChildrenData();
    public void ensuringChildrenDataFinished();
}
