/* Placeholder for the page script the inlined pages include; it defines nothing the pages need. */
window.UIkit = window.UIkit || {};
