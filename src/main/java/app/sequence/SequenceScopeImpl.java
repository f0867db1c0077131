package app.sequence;

/**
 * Declares no members; all behavior comes from SequenceBuilder.
 */
public abstract class SequenceScopeImpl extends SequenceBuilder {

}
