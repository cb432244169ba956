/**
 * Stand-in for the maker's module com.galrolia.utils, which can't be had: only the members the
 * graph library calls.
 */
module com.galrolia.utils {
	requires transitive org.json;

	exports com.galrolia.utils.collection;
	exports com.galrolia.utils.json;
	exports com.galrolia.utils.lang;
	exports com.galrolia.utils.math;
}
