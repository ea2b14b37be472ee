/*
 * Lets a lazy model supply one child list per parent and derives the has-children test, child
 * lookup, count and index from it; each of those methods calls getChildren anew.
 */
package de.dfki.commons.swing.tree;

import de.dfki.commons.array.Easy;

import java.util.List;

public interface LazyChildrenListTreeModel extends LazyTreeModel
{
    public List<Object> getChildren(Object parent);

    @Override
    public default boolean hasChildren(Object parent)
    {
        return Easy.isNotEmpty(getChildren(parent));
    }

    @Override
    public default Object getChild(Object parent, int index)
    {
        return getChildren(parent).get(index);
    }

    @Override
    public default int getChildCount(Object parent)
    {
        return getChildren(parent).size();
    }

    @Override
    public default int getIndexOfChild(Object parent, Object child)
    {
        return getChildren(parent).indexOf(child);
    }
}
