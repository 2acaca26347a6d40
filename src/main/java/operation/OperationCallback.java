package operation;

/** Told when an operation on a result has finished; callers may pass null for none. */
public interface OperationCallback
{
}
