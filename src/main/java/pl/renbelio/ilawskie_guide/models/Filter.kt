package pl.renbelio.ilawskie_guide.models

/**
 * One row of the map filter: a header (type 1, id from 1, count = its children) or a child
 * (type 0, id 0, idCat = its header's id). open says whether a header is expanded.
 */
class Filter(
    var id: Int,
    var idCat: Int,
    var name: String?,
    var type: Int?,
    var isCheck: Boolean,
    var icon: String?,
    var open: Boolean?,
    var count: Int
)
