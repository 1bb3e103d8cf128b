/*
 * Expression node that forwards its behaviour to one child expression held as delegate. Text,
 * constancy, visiting and type come straight from the delegate, while evaluation results pass
 * through the subclass hooks wrapResult and wrapOther. replaceChild ignores which child is named
 * and swaps the delegate, dropping the cached child list.
 */
package RenviLio;

import java.util.ArrayList;
import java.util.List;

public abstract class DelegatingElement extends AbstractNode {

  private Expression delegate;
  private List<Expression> cachedChildren;

  protected DelegatingElement(String name, Node parent) {
    super(name, parent);
  }

  protected Node getDelegate() {
    return delegate;
  }

  @Override
  public void replaceChild(Expression parent, Expression newValue) {
    delegate = newValue;
    cachedChildren = null;
  }

  @Override
  public List<Expression> getChildren() {
    // The one-element list is built once per delegate; with no delegate, null is returned.
    if (cachedChildren != null) {
      return cachedChildren;
    }
    if (delegate != null) {
      cachedChildren = new ArrayList<>();
      cachedChildren.add(delegate);
    }
    return cachedChildren;
  }

  @Override
  public boolean isConstant() {
    return delegate.isConstant();
  }

  @Override
  public String getText() {
    return delegate.getText();
  }

  @Override
  public void accept(NodeVisitor v) throws Exception {
    delegate.accept(v);
  }

  @Override
  protected EvaluationResult doEvaluate(EvaluationContext ctx) throws Exception {
    return wrapResult(delegate.evaluate(ctx));
  }

  @Override
  public EvaluationResult evaluateValues(EvaluationContext ctx) throws Exception {
    return wrapOther(delegate.evaluateValues(ctx));
  }

  @Override
  protected TypeInfo resolveType(int trim, int platform) {
    // Without a delegate, the subclass default type for trim is used.
    return delegate == null ? defaultType(trim) : delegate.getType(trim, platform);
  }

  protected abstract EvaluationResult wrapResult(EvaluationResult result);

  protected abstract EvaluationResult wrapOther(EvaluationResult result);
}
