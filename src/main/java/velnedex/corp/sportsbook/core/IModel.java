package velnedex.corp.sportsbook.core;

/**
 * This is the Model in Model-View-Presenter paradigm
 */
public interface IModel
{
}
