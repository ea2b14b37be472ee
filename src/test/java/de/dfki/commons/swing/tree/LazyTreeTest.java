package de.dfki.commons.swing.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.Assert;
import org.junit.Test;

public class LazyTreeTest {

    /** Children from a fixed map; loading and releasing are recorded in the log. */
    private static class ListModel implements LazyChildrenListTreeModel {
        final Map<Object, List<Object>> children = Map.of(
                "root", List.of("one", "two", "three"),
                "one", List.of("1"),
                "three", List.of("3.1", "3.2", "3.3"));
        final Set<Object> loaded = new HashSet<>();
        final List<String> log;

        ListModel(List<String> log) {
            this.log = log;
        }

        @Override
        public List<Object> getChildren(Object parent) {
            return children.get(parent);
        }

        @Override
        public Object getRoot() {
            return "root";
        }

        @Override
        public boolean isChildrenDataAvailable(Object parent) {
            return loaded.contains(parent);
        }

        @Override
        public void ensureChildrenData(Object parent) {
            log.add("ensure " + parent);
            loaded.add(parent);
        }

        @Override
        public void releaseChildrenData(Object parent) {
            log.add("release " + parent);
            loaded.remove(parent);
        }
    }

    @Test
    public void expandLoadsChildrenAndCollapseReleasesThem() {
        List<String> log = new ArrayList<>();
        ListModel model = new ListModel(log);
        LazyTree tree = new LazyTree();
        tree.addLazyTreeModelListener(new LazyTreeModelListener() {
            @Override
            public void ensuringChildrenData() {
                log.add("ensuring");
            }

            @Override
            public void ensuringChildrenDataFinished() {
                log.add("finished");
            }
        });
        tree.setLazyTreeModel(model);
        // the root is loaded when the model is set, without listener events
        Assert.assertEquals(List.of("ensure root"), log);
        TreeModel treeModel = tree.getModel();
        Assert.assertEquals(3, treeModel.getChildCount("root"));
        Assert.assertEquals(2, treeModel.getIndexOfChild("root", "three"));
        // a collapsed node shows one placeholder child, a leaf none
        Assert.assertEquals(1, treeModel.getChildCount("three"));
        Assert.assertEquals(0, treeModel.getChildCount("two"));
        Assert.assertTrue(treeModel.isLeaf("two"));

        TreePath three = new TreePath(new Object[] { "root", "three" });
        log.clear();
        tree.expandPath(three);
        Assert.assertEquals(List.of("ensuring", "ensure three", "finished"), log);
        Assert.assertTrue(tree.isExpanded("three"));
        Assert.assertEquals(3, treeModel.getChildCount("three"));
        Assert.assertEquals("3.2", treeModel.getChild("three", 1));
        Assert.assertEquals(-1, treeModel.getIndexOfChild("three", "1"));

        log.clear();
        tree.collapsePath(three);
        Assert.assertEquals(List.of("release three"), log);
        Assert.assertFalse(tree.isExpanded("three"));
        Assert.assertEquals(1, treeModel.getChildCount("three"));
        Assert.assertThrows(Error.class, () -> treeModel.getChild("three", 0));
    }

    @Test
    public void loadedChildrenAreNotLoadedAgain() {
        List<String> log = new ArrayList<>();
        ListModel model = new ListModel(log);
        model.loaded.add("one");
        LazyTree tree = new LazyTree();
        tree.setLazyTreeModel(model);
        log.clear();
        tree.expandPath(new TreePath(new Object[] { "root", "one" }));
        Assert.assertEquals(List.of(), log);
        Assert.assertEquals("1", tree.getModel().getChild("one", 0));
        Assert.assertSame(model, tree.getLazyTreeModel());
    }
}
