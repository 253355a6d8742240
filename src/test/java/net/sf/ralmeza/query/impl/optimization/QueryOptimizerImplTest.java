/*
 * Checks which candidate plans QueryOptimizerImpl takes, with the cost function and optimizations
 * given as lambdas or as a map lookup.
 */
package net.sf.ralmeza.query.impl.optimization;

import static org.junit.Assert.assertSame;

import java.util.Map;

import net.sf.ralmeza.query.QueryPlan;
import net.sf.ralmeza.query.impl.ExistQueryPlan;
import net.sf.ralmeza.query.optimization.QueryOptimizer;

import org.junit.Test;

/**
 * Which candidate plans the optimizer takes.
 */
public class QueryOptimizerImplTest {

	@Test
	public void keepsThePlanWhenPushDownGivesNone() {
		// With every plan costing 1, no candidate is ever strictly cheaper, so the input comes
		// back whatever the push-down returns.
		QueryOptimizer optimizer = new QueryOptimizerImpl(plan -> 1);
		optimizer.addOptimization(new PushDownPredicatesOptimization());
		QueryPlan plan = new ExistQueryPlan();
		assertSame(plan, optimizer.optimize(plan));
	}

	@Test
	public void takesOnlyCheaperCandidatesInOrder() {
		QueryPlan input = new ExistQueryPlan();
		QueryPlan cheaper = new ExistQueryPlan();
		QueryPlan costlier = new ExistQueryPlan();
		QueryPlan cheapest = new ExistQueryPlan();
		Map<QueryPlan, Integer> costs = Map.of(input, 10, cheaper, 5, costlier, 7, cheapest, 1);
		// Traced: input costs 10, the first optimization gives cheaper at 5, which is taken; the
		// second gives costlier at 7, not below 5, so it is refused; the third sees cheaper and
		// gives cheapest at 1, which is taken. The third fires only because each optimization
		// receives the current plan.
		QueryOptimizer optimizer = new QueryOptimizerImpl(costs::get);
		optimizer.addOptimization(plan -> plan == input ? cheaper : null);
		optimizer.addOptimization(plan -> costlier);
		optimizer.addOptimization(plan -> plan == cheaper ? cheapest : null);
		assertSame(cheapest, optimizer.optimize(input));
	}
}
