/*
 * Demo that shows a LazyTree over a fixed string hierarchy in a frame and switches the frame to a
 * wait cursor while a node's children load. main installs ExampleLazyTreeModel2, a list-based
 * model whose loading is a one-second sleep followed by marking the node as loaded, so expanding a
 * node blocks for that second between the wait-cursor and normal-cursor callbacks.
 * ExampleLazyTreeModel builds the same hierarchy directly on the LazyTreeModel interface, using
 * arrays instead of lists.
 */
package de.dfki.commons.swing.tree.example;

import de.dfki.commons.array.Easy;
import de.dfki.commons.swing.app.AppUtil;
import de.dfki.commons.swing.tree.LazyChildrenListTreeModel;
import de.dfki.commons.swing.tree.LazyTree;
import de.dfki.commons.swing.tree.LazyTreeModel;
import de.dfki.commons.swing.tree.LazyTreeModelListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

public class LazyTreeExample
{
    public static void main(String[] args)
    {
        JFrame frm = new JFrame("LazyTree");
        Container cp = frm.getContentPane();
        cp.setLayout(new BorderLayout());
        LazyTree tree = new LazyTree();
        ExampleLazyTreeModel2 lazyModel = new ExampleLazyTreeModel2();
        // This loads the root's children, taking one second, before the frame is visible and
        // before the cursor listener is added, so this first load shows no wait cursor.
        tree.setLazyTreeModel(lazyModel);
        cp.add(tree, BorderLayout.CENTER);
        frm.setBounds(200, 200, 600, 600);
        frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frm.setVisible(true);
        Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
        // The listener uses AppUtil's shared cursors, so setNormalCursor recognises the wait
        // cursor that setWaitCursor installed.
        tree.addLazyTreeModelListener(new LazyTreeModelListener() {
            @Override
            public void ensuringChildrenData()
            {
                AppUtil.setWaitCursor(frm);
            }

            @Override
            public void ensuringChildrenDataFinished()
            {
                AppUtil.setNormalCursor(frm);
            }
        });
    }

    private static class ExampleLazyTreeModel2 implements LazyChildrenListTreeModel
    {
        /**
         * Parents whose children count as loaded; getChildren ignores this set and answers from
         * the fixed data either way.
         */
        private Set<Object> nodesWithAvailableChildrenData = new HashSet<>();

        @Override
        public List<Object> getChildren(Object parent)
        {
            // Nodes are compared with equals, so any object equal to these strings matches; any
            // other node, such as "two" or "3.1", yields null.
            if (parent.equals("root"))
                return List.of("one", "two", "three");
            if (parent.equals("one"))
                return List.of("1");
            if (parent.equals("three"))
                return List.of("3.1", "3.2", "3.3");
            return null;
        }

        @Override
        public Object getRoot()
        {
            System.out.println("[ExampleLazyTreeModel2]\t getRoot");
            return "root";
        }

        @Override
        public boolean isChildrenDataAvailable(Object parent)
        {
            return nodesWithAvailableChildrenData.contains(parent);
        }

        @Override
        public void ensureChildrenData(Object parent)
        {
            System.out.println("[ExampleLazyTreeModel2]\t ensureChildrenData("+ parent +")");
            try
            {
                // Makes loading take a second so the wait cursor is visible; an interrupt ends the
                // sleep early and the node is still marked loaded.
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {

            }
            nodesWithAvailableChildrenData.add(parent);
        }

        @Override
        public void releaseChildrenData(Object parent)
        {
            System.out.println("[ExampleLazyTreeModel2]\t releaseChildrenData("+ parent +")");
            // Removing the mark makes LazyTree's getChild throw for this node until the node is
            // expanded and loaded again.
            nodesWithAvailableChildrenData.remove(parent);
        }
    }

    private static class ExampleLazyTreeModel implements LazyTreeModel
    {
        private Set<Object> nodesWithAvailableChildrenData = new HashSet<>();

        /**
         * Single source of the hierarchy for every accessor below; returns null for nodes with no
         * children.
         */
        private Object[] children(Object parent)
        {
            if (parent.equals("root"))
                return new String[] { "one", "two", "three" };
            if (parent.equals("one"))
                return new String[] { "1" };
            if (parent.equals("three"))
                return new String[] { "3.1", "3.2", "3.3" };
            return null;

        }

        @Override
        public Object getRoot()
        {
            System.out.println("[ExampleLazyTreeModel]\t getRoot");
            return "root";
        }

        @Override
        public boolean hasChildren(Object parent)
        {
            System.out.println("[ExampleLazyTreeModel]\t hasChildren("+ parent +")");
            Object[] kids = children(parent);
            // True only for a non-null, non-empty array, so "two" and the leaf strings are leaves.
            return (kids != null && kids.length > 0);
        }

        @Override
        public boolean isChildrenDataAvailable(Object parent)
        {
            return nodesWithAvailableChildrenData.contains(parent);
        }

        @Override
        public void ensureChildrenData(Object parent)
        {
            System.out.println("[ExampleLazyTreeModel]\t ensureChildrenData("+ parent +")");
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {

            }
            nodesWithAvailableChildrenData.add(parent);
        }

        @Override
        public void releaseChildrenData(Object parent)
        {
            System.out.println("[ExampleLazyTreeModel]\t releaseChildrenData("+ parent +")");
            nodesWithAvailableChildrenData.remove(parent);
        }

        @Override
        public Object getChild(Object parent, int index)
        {
            System.out.println("[ExampleLazyTreeModel]\t getChild("+ parent +", "+ index +")");
            Object[] kids = children(parent);
            // Returns null for a parent with no children; an index past the array length throws
            // ArrayIndexOutOfBoundsException.
            return (kids != null ? kids[index] : null);
        }

        @Override
        public int getChildCount(Object parent)
        {
            System.out.println("[ExampleLazyTreeModel]\t getChildCount("+ parent +")");
            Object[] kids = children(parent);
            return (kids != null ? kids.length : 0);
        }

        @Override
        public int getIndexOfChild(Object parent, Object child)
        {
            System.out.println("[ExampleLazyTreeModel]\t getIndexOfChild("+ parent +", "+ child +")");
            Object[] kids = children(parent);
            if (kids == null)
                throw new Error("tried to getIndexOfChild("+ parent +", "+ child +") but parent has no kids");
            // For example, getIndexOfChild("three", "3.2") gives 1, the child's position in the
            // array.
            return Easy.list(kids).indexOf(child);
        }
    }
}
