package net.sf.ralmeza.query.impl.optimization;

import net.sf.ralmeza.query.QueryPlan;
import net.sf.ralmeza.query.optimization.Optimization;

/**
 * Optimization meant for simple technics like push down predicates 
 * for query. Currently returns no plan.
 */
public class PushDownPredicatesOptimization implements Optimization{

	public QueryPlan eval(QueryPlan input) {
		// The input is ignored and null always comes back, so callers must keep their own plan.
		return null;
	}

}
