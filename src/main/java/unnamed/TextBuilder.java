package unnamed;

/**
 * Subclass of ar0 whose Node overrides all delegate unchanged. The factory methods below make
 * every created node a Node, which the typed getters depend on.
 */
public final class TextBuilder extends ar0 {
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
                // Throws ClassCastException if the stored node is not a Node.
                return (Node) super.e() ;
         }
         public Node getTail() {
                return (Node) super.f() ;
         }
         public Node getCurrent() {
                return (Node) super.g() ;
         }

         @Override public String toString() {
                return super.toString() ;
         }
// ----------------------------------------------------------------------------------------
         @Override public void a() {
                super.a();
         }

  public static class Node extends ar0.a {

         public Node(String title) {
                   super(title);
         }
         public Node(Node indent) {
                   super(indent);
         }
         public Node() {
         }
      // ----------------------------------------------------------------------------------------
         @Override public void a(String aStr) {
                super.a(aStr);
         }

         @Override public void b() {
                super.b();
         }

         @Override public void e() {
                super.e();
         }

         @Override public void f() {
                super.f();
         }

         @Override public void g() {
                super.g();
         }

         @Override public void h() {
                super.h();
         }

         @Override public void i() {
                super.i();
         }

         @Override public void j() {
                super.j();
         }

         @Override public boolean k() {
                return super.k();
         }

         @Override public void m(String aStr) {
                super.m(aStr);
         }

         @Override public boolean n(int index) {
                return super.n(index);
         }

         @Override public void o() {
                 super.o();
         }

         @Override public void p() {
                super.p();
         }

         @Override public void q() {
                super.q();
         }

         @Override public void r() {
                super.r();
         }

         @Override public void s() {
                super.s();
         }

         @Override public void t() {
                super.t();
         }

         @Override public void u() {
                super.u();
         }

         @Override public void v() {
                super.v();
         }

         @Override public void w() {
                super.w();
         }
    }

    /**
     * All three factories return Node, so nodes built through them satisfy the casts in getHead,
     * getTail and getCurrent.
     */
    @Override public ar0.a b() {
              return new Node();
    }

    @Override public ar0.a c(ar0.a indent) {
              // Passing anything other than a Node throws ClassCastException.
              return new Node((Node) indent);
    }

    @Override public ar0.a d(String title) {
              return new Node(title);
    }
}
