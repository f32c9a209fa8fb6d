package hit.util;

/**
 * Base of the app's broadcast helpers (BroadCastLib).
 */
public abstract class HitBroadCast {
}
