/*
 * A JTree that loads a node's children only when the node expands and drops them when it
 * collapses. A will-expand listener records the node as expanded, then asks the wrapped
 * LazyTreeModel to load its children, firing start and finish events to LazyTreeModelListeners
 * around the load; collapsing removes the record and releases the data. LazyTreeModelImpl adapts
 * the LazyTreeModel to Swing's TreeModel and reads the tree's expanded set, so collapsed nodes
 * with children look expandable without loaded data. setLazyTreeModel has to be called before any
 * expansion, since the listener uses treeModel.
 */
package de.dfki.commons.swing.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.NotImplementedException;

public class LazyTree extends JTree
{
    /**
     * Nodes the tree treats as expanded, matched by equals/hashCode; this set, not JTree's own
     * expansion state, decides whether getChildCount reports real children.
     */
    protected Set<Object> expandedNodes = new HashSet<>();

    protected LazyTreeModelImpl treeModel;
    
    protected List<LazyTreeModelListener> lazyTreeModelListeners = new ArrayList<>();

    public LazyTree()
    {
        addTreeWillExpandListener(new TreeWillExpandListener() {

            @Override
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
            {
                Object node = event.getPath().getLastPathComponent();
                System.out.println("[LazyTree]\t treeWillExpand("+ node +")");
                // The node is marked expanded before loading so the child count queried after
                // expansion is the real one; the events let a UI show a wait state, because the
                // load runs synchronously on the thread delivering the event.
                expandedNodes.add(node);
                fireEnsuringChildrenData();
                // Data that is already loaded is not loaded again, but both events fire either
                // way.
                if (!treeModel.isChildrenDataAvailable(node))
                    treeModel.ensureChildrenData(node);
                fireEnsuringChildrenDataFinished();
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
            {
                Object node = event.getPath().getLastPathComponent();
                System.out.println("[LazyTree]\t treeWillCollapse("+ node +")");
                expandedNodes.remove(node);
                // After release the node counts as collapsed again, so getChildCount reports 1 for
                // it until the next expansion loads its data.
                treeModel.releaseChildrenData(node);
            }
        });
    }

    public void setLazyTreeModel(LazyTreeModel lazyModel)
    {
        // The root is marked expanded and its children loaded before the adapter is installed,
        // because the root starts out expanded without passing through treeWillExpand.
        if (expandedNodes != null)
        {
            expandedNodes.clear();
            if (lazyModel != null)
            {
                Object rootNode = lazyModel.getRoot();
                expandedNodes.add(rootNode);
                lazyModel.ensureChildrenData(rootNode);
            }
        }
        // Each model gets a fresh adapter, so TreeModelListeners registered on the previous
        // adapter are not carried over.
        treeModel = new LazyTreeModelImpl(this);
        treeModel.setLazyModel(lazyModel);
        super.setModel(treeModel);
    }

    public LazyTreeModel getLazyTreeModel()
    {
        return (treeModel != null ? treeModel.getLazyModel() : null);
    }

    public boolean isExpanded(Object node)
    {
        return expandedNodes.contains(node);
    }

    public void addLazyTreeModelListener(LazyTreeModelListener l)
    {
        lazyTreeModelListeners.add(l);
    }

    public void removeLazyTreeModelListener(LazyTreeModelListener l)
    {
        lazyTreeModelListeners.remove(l);
    }

    protected void fireEnsuringChildrenData()
    {
        // An exception from one listener is printed and the loop goes on with the others.
        for (LazyTreeModelListener l : lazyTreeModelListeners)
        {
            try
            {
                l.ensuringChildrenData();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    protected void fireEnsuringChildrenDataFinished()
    {
        for (LazyTreeModelListener l : lazyTreeModelListeners)
        {
            try
            {
                l.ensuringChildrenDataFinished();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adapter between LazyTreeModel and Swing's TreeModel; getChild and getIndexOfChild throw
     * Error when the parent's children are not loaded, which relies on the expand listener having
     * loaded them first.
     */
    protected static class LazyTreeModelImpl implements TreeModel
    {
        protected LazyTree tree;
        protected LazyTreeModel lazyModel;
        protected List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

        public LazyTreeModelImpl(LazyTree tree)
        {
            this.tree = tree;
        }

        public boolean isChildrenDataAvailable(Object parent)
        {
            System.out.println("[LazyTreeModelImpl]\t isChildrenDataAvailable("+ parent +")");
            return lazyModel.isChildrenDataAvailable(parent);
        }

        public void ensureChildrenData(Object parent)
        {
            System.out.println("[LazyTreeModelImpl]\t ensureChildrenData("+ parent +")");
            lazyModel.ensureChildrenData(parent);
        }

        public void releaseChildrenData(Object parent)
        {
            System.out.println("[LazyTreeModelImpl]\t releaseChildrenData("+ parent +")");
            lazyModel.releaseChildrenData(parent);
        }

        public void setLazyModel(LazyTreeModel lazyModel)
        {
            this.lazyModel = lazyModel;
        }
        
        public LazyTreeModel getLazyModel()
        {
            return lazyModel;
        }

        @Override
        public Object getRoot()
        {
            return lazyModel.getRoot();
        }

        @Override
        public Object getChild(Object parent, int index)
        {
            System.out.println("[LazyTreeModelImpl]\t getChild("+ parent +", "+ index +")");
            if (!lazyModel.isChildrenDataAvailable(parent))
                throw new Error("no children data available for "+ parent);
            return lazyModel.getChild(parent, index);
        }

        @Override
        public int getChildCount(Object parent)
        {
            System.out.println("[LazyTreeModelImpl]\t getChildCount("+ parent +")");
            // For example, collapsed node "three" with three children returns 1, and after
            // expansion loads its data it returns 3; a node without children returns 0 whether
            // expanded or not.
            if (!lazyModel.hasChildren(parent))
                return 0;
            // collapsed nodes report one child so they stay expandable without loading their data
            if (!tree.isExpanded(parent))
                return 1;
            if (!lazyModel.isChildrenDataAvailable(parent))
                throw new Error("no children data available for "+ parent);
            return lazyModel.getChildCount(parent);
        }

        @Override
        public boolean isLeaf(Object node)
        {
            // Uses hasChildren only, so leaf status never needs loaded data.
            return !lazyModel.hasChildren(node);
        }

        @Override
        public int getIndexOfChild(Object parent, Object child)
        {
            if (!lazyModel.isChildrenDataAvailable(parent))
                throw new Error("no children data available for "+ parent);
            return lazyModel.getIndexOfChild(parent, child);
        }

        @Override
        public void valueForPathChanged(TreePath path, Object newValue)
        {
            // Editing node values is not supported; an editable tree would hit this exception.
            throw new NotImplementedException();
        }

        @Override
        public void addTreeModelListener(TreeModelListener l)
        {
            listeners.add(l);
        }

        @Override
        public void removeTreeModelListener(TreeModelListener l)
        {
            listeners.remove(l);
        }
    }
}
