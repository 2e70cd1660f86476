/*
 * Callback that receives a node each time it dispatches a change event.
 */
package neat.system.graphics.renderer;

interface NodeVisitor {
    void visit(Renderable2 node);
}
