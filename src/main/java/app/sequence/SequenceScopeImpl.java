package app.sequence;

/**
 * Declares no members; all behavior comes from RestrictedSequenceScope.
 */
public abstract class SequenceScopeImpl extends RestrictedSequenceScope {

}
