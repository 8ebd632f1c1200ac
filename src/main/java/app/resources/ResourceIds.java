/*
 * Declares three int constants, documented as view ids, for other code to reference.
 */
package app.resources;

/**
 * View id resource constants.
 */
public final class ResourceIds {

  public static final int idToolbar = 2131361794;

  public static final int idContainer = 2131361817;

  public static final int idTitle = 2131361829;

}
