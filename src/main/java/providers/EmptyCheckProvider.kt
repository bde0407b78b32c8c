/*
 * A host check that tells the Nighthawk engine its local resources are not to be used (null:
 * none registered).
 */
package providers

object EmptyCheckProvider {
    private var checker: (() -> Boolean)? = null

    fun setEmptyChecker(block: () -> Boolean) {
        checker = block
    }

    fun emptyChecker(): (() -> Boolean)? = checker
}
