package net.sf.ralmeza.query.impl.optimization;

import java.util.ArrayList;
import java.util.List;

import net.sf.ralmeza.query.QueryPlan;
import net.sf.ralmeza.query.optimization.CostFunction;
import net.sf.ralmeza.query.optimization.Optimization;
import net.sf.ralmeza.query.optimization.QueryOptimizer;

/**
 * Applies the optimizations in the order they were added, taking a result only when the cost
 * function finds it cheaper than the current plan.
 */
public class QueryOptimizerImpl implements QueryOptimizer {

	private final CostFunction myCostFunction;

	private final List<Optimization> myOptimizations = new ArrayList<Optimization>();

	public QueryOptimizerImpl(CostFunction costFunction) {
		this.myCostFunction = costFunction;
	}

	public void addOptimization(Optimization optimization) {
		myOptimizations.add(optimization);
	}

	public QueryPlan optimize(QueryPlan input) {
		QueryPlan result = input;
		for (Optimization optimization : myOptimizations) {
			QueryPlan candidate = optimization.eval(result);
			if (candidate != null
					&& myCostFunction.getCost(candidate) < myCostFunction.getCost(result)) {
				result = candidate;
			}
		}
		return result;
	}
}
