/*
 * Wraps jxl's HeaderFooter so that its three sections come back typed as the local Node class.
 * Callers fetch a section, then append text or fields and toggle styles on it. toString returns
 * whatever HeaderFooter.toString builds from those sections.
 */
package unnamed;

import jxl.biff.HeaderFooter;

/**
 * Subclass of HeaderFooter whose Node overrides all delegate unchanged. The factory methods below make
 * every created node a Node, which the typed getters depend on.
 */
public final class TextBuilder extends HeaderFooter {
         public TextBuilder(String title) {
                   super(title) ;
         }
         public TextBuilder(TextBuilder indent) {
                   super(indent) ;
         }
         public TextBuilder() {
         }
// ----------------------------------------------------------------------------------------
         public Node getHead() {
                // The names do not follow position: head is the centre section, tail is the left
                // one and current is the right one.
                return (Node) super.getCentreText() ;
         }
         public Node getTail() {
                return (Node) super.getLeftText() ;
         }
         public Node getCurrent() {
                return (Node) super.getRightText() ;
         }

         @Override public String toString() {
                return super.toString() ;
         }
// ----------------------------------------------------------------------------------------
         @Override public void clear() {
                super.clear();
         }

  public static class Node extends HeaderFooter.Contents {

         public Node(String title) {
                   super(title);
         }
         public Node(Node indent) {
                   super(indent);
         }
         public Node() {
         }
      // ----------------------------------------------------------------------------------------
         @Override public void append(String aStr) {
                super.append(aStr);
         }

         @Override public void appendDate() {
                super.appendDate();
         }

         @Override public void appendPageNumber() {
                super.appendPageNumber();
         }

         @Override public void appendTime() {
                super.appendTime();
         }

         @Override public void appendTotalPages() {
                super.appendTotalPages();
         }

         @Override public void appendWorkSheetName() {
                super.appendWorkSheetName();
         }

         @Override public void appendWorkbookName() {
                super.appendWorkbookName();
         }

         @Override public void clear() {
                super.clear();
         }

         @Override public boolean empty() {
                return super.empty();
         }

         @Override public void setFontName(String aStr) {
                super.setFontName(aStr);
         }

         @Override public boolean setFontSize(int index) {
                return super.setFontSize(index);
         }

         @Override public void toggleBold() {
                 super.toggleBold();
         }

         @Override public void toggleDoubleUnderline() {
                super.toggleDoubleUnderline();
         }

         @Override public void toggleItalics() {
                super.toggleItalics();
         }

         @Override public void toggleOutline() {
                super.toggleOutline();
         }

         @Override public void toggleShadow() {
                super.toggleShadow();
         }

         @Override public void toggleStrikethrough() {
                super.toggleStrikethrough();
         }

         @Override public void toggleSubScript() {
                super.toggleSubScript();
         }

         @Override public void toggleSuperScript() {
                super.toggleSuperScript();
         }

         @Override public void toggleUnderline() {
                super.toggleUnderline();
         }
    }

    /**
     * Each variant matches a Node constructor: an empty node, a node copied from an existing Node,
     * or a node seeded with initial text.
     */
    @Override public HeaderFooter.Contents createContents() {
              return new Node();
    }

    /**
     * Casts the source to Node, so passing a plain HeaderFooter.Contents from some other
     * HeaderFooter throws ClassCastException; sections taken from a TextBuilder are Nodes and copy
     * without error.
     */
    @Override public HeaderFooter.Contents createContents(HeaderFooter.Contents indent) {
              return new Node((Node) indent);
    }

    @Override public HeaderFooter.Contents createContents(String title) {
              return new Node(title);
    }
}
