/*
 * Lists the four sides a component can occupy relative to its associate.
 */
package unnamed;

public enum AssociatePlacement {
  LEFT_OF_ASSOCIATE,
  RIGHT_OF_ASSOCIATE,
  OVER_ASSOCIATE,
  UNDER_ASSOCIATE;
}
